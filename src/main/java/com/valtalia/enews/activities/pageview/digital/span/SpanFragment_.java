package com.valtalia.enews.activities.pageview.digital.span;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.androidannotations.api.view.HasViews;

/**
 * View binding of SpanFragment, in the form the annotation processor gives the other screens:
 * inflates span_fragment, binds the vertical pager and runs setup once the view exists.
 */
public final class SpanFragment_ extends SpanFragment implements HasViews {

	private View contentView_;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(com.valtalia.lib.enews.R.layout.span_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = internalFindViewById(com.valtalia.lib.enews.R.id.span_pager);
		setup();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return contentView_ == null ? null : contentView_.findViewById(id);
	}
}
