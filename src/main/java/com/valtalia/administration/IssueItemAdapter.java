/*
 * Presents a flat list of IssueItem entries in a RecyclerView, where each entry is either a header
 * row showing a title or an issue row showing date, size, cover bitmap and download progress. An
 * item's type ordinal is its view type, so getItemViewType, onCreateViewHolder and
 * onBindViewHolder all branch on that same value, and stable ids come from each item's getId. An
 * issue row whose issue is in the DOWNLOADING state registers itself with Notifier for progress,
 * failure and completion callbacks. bindItem drops those registrations on every rebind, so a
 * recycled row follows only the issue it currently shows. A click hands the row's item, read back
 * from the view tag, to the IssueItemAdapterListener.
 */
package com.valtalia.administration;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalia.enews.events.CCIeNewsErrorInformation;
import com.valtalia.enews.events.notification.DownloadCompletedListener;
import com.valtalia.enews.events.notification.DownloadFailedListener;
import com.valtalia.enews.events.notification.DownloadProgressListener;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.model.IssueDownloadState;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.settings.CCISettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link IssueItem}
 */
public class IssueItemAdapter extends RecyclerView.Adapter<IssueItemAdapter.ViewHolder> {

    /**
     * Receives row clicks: onClick passes the item, its adapter position, the selection marker,
     * the auto-delete marker or null, and the lock marker, in that order.
     */
    public interface IssueItemAdapterListener {
        void onItemClicked(IssueItem item, int adapterPosition, View selectedView, ImageView viewCameFrom, ImageView lockAutoDeleteImageView);
    }

    public static final int DEFAULT_SPAN_SIZE_FOR_ITEM = 1;
    public static final int DEFAULT_SPAN_SIZE_FOR_SPREAD_ITEM = 2;

    /**
     * getItemViewType returns these ordinals, so HEADER is view type 0 and ITEM is view type 1.
     */
    public enum ItemType {
        HEADER,ITEM
    }

    /**
     * The caller's list object itself, not a copy; positions index it directly and deleteItemAtPos
     * removes from it.
     */
    private List<IssueItem> mItemList;
    private IssueItemAdapterListener mListener;

    /**
     * Removes each entry whose non-null issue id equals issueId through deleteItemAtPos, which
     * also notifies the RecyclerView; a null issueId matches nothing.
     */
    public void deleteItemByIssueId(String issueId) {
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).getIssueId() != null && issueId != null && mItemList.get(i).getIssueId().equals(issueId)) {
                deleteItemAtPos(i);
            }
        }
    }

    public IssueItemAdapter(@NonNull final ArrayList<IssueItem> myDataset, IssueItemAdapterListener listener) {
        // RecyclerView rejects a change to stable ids once observers are registered, so this runs
        // before the adapter can be attached.
        setHasStableIds(true);
        mItemList = myDataset;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        // Only the HEADER ordinal gets the header layout; every other view type, ITEM included,
        // gets the issue row layout.
        if (viewType == ItemType.HEADER.ordinal()) {
            holder = new HeaderViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_publication_header_view,parent,false) );
        } else {
            holder = new ItemViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_item_view,parent,false) );
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder chose the holder class from the same
        // getItemViewType value for this position.
        if(getItemViewType(position) == ItemType.HEADER.ordinal()) {
            bindHeader( (HeaderViewHolder)holder,position);
        } else {
            bindItem( (ItemViewHolder)holder,position);
        }
        // tag the view with its item so click handling can read it back
        holder.itemView.setTag(mItemList.get(position));
    }

    private void bindHeader(HeaderViewHolder holder, int position) {
        String headerText = mItemList.get(position).getTitle();
        holder.mText.setText(headerText);
    }

    /**
     * Row text is the date followed by the size in parentheses with no space between them, so a
     * date D and a size S show as "D(S)".
     */
    private void bindItem(ItemViewHolder holder, int position) {
        String infoText = mItemList.get(position).getDate();
        String sizeText = mItemList.get(position).getSize();
        holder.mIssueInfoTxt.setText(infoText + "(" + sizeText + ")");

        // Hides the auto-delete marker when the embed kit settings enable issue auto-delete.
        if(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isIssueAutoDeleteEnabled()){
            holder.mLockAutoDelete.setVisibility(View.GONE);
        }

        // A recycled row stops listening for the issue it showed before.
        Notifier.removeDownloadProgressListener(holder);
        Notifier.removeDownloadFailedListener(holder);
        Notifier.removeDownloadCompletedListener(holder);
        // With mIssueId null, issueDownloadProgress ignores callbacks for the previous issue until
        // bindDownloadProgress sets a new id.
        holder.mIssueId = null;
        // Only a row whose issue is downloading subscribes to notifications; any other row hides
        // its bar with INVISIBLE, which keeps the bar's space in the layout.
        if(IssueManager.getInstance().getIssueDataState(getItemAtPos(position).getIssueId()).getDownloadState() == IssueDownloadState.DOWNLOADING) {
            holder.bindDownloadProgress(getItemAtPos(position).getIssueId());
        } else {
            holder.mProgressBar.setVisibility(View.INVISIBLE);
        }
        holder.mLockAutoDelete.setVisibility(View.GONE);
        Bitmap bitmap = mItemList.get(position).getBitmap();
        if (bitmap != null) {
            // The info container is sized to the cover's pixel width so the text sits under the
            // image. Without a bitmap, a recycled row drops the cover and width it showed before.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.mIssueInformationContainer.setLayoutParams(params);
            holder.mImageView.setImageBitmap(bitmap);
        } else {
            holder.mIssueInformationContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.mImageView.setImageBitmap(null);
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids must be unique per item, or RecyclerView will match the wrong rows during
        // updates.
        return mItemList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).getType().ordinal();
    }

    /**
     * Positions outside 0 to size minus 1 make the list throw IndexOutOfBoundsException.
     */
    public IssueItem getItemAtPos(int pos) {
        return mItemList.get(pos);
    }

    /**
     * Removing from the list before notifying keeps getItemCount consistent with the removal;
     * later items shift down one position.
     */
    public void deleteItemAtPos(int pos) {
        mItemList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Returns true at the first ITEM-type entry, so a list holding only headers, or an empty list,
     * gives false.
     */
    public boolean isAnyIssueLeft() {
        for (IssueItem item: mItemList) {
            if(item.getType().ordinal() == ItemType.ITEM.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /*
     * Base view holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

    /*
     * Issue header container
     */
    public class HeaderViewHolder extends ViewHolder {

        /**
         * Publication name text that bindHeader fills from the item's title.
         */
        public TextView mText;

        public HeaderViewHolder(View view) {
            super(view);

            mText = (TextView) view.findViewById(R.id.txt_issue_pub_name);
        }
    }

    /*
     * Issue info container
     */
    public class ItemViewHolder extends ViewHolder implements View.OnClickListener,
                                                                DownloadProgressListener,
                                                                DownloadFailedListener,
                                                                DownloadCompletedListener {

        public LinearLayout mIssueInformationContainer;
        public TextView mIssueInfoTxt;
        public ImageView mImageView;
        public ProgressBar mProgressBar;
        /**
         * Issue whose download this row follows; null when it follows none, and set only by
         * bindDownloadProgress after the issue lookup succeeds.
         */
        public String mIssueId;
        public ImageView mSelectorImageView;
        public ImageView mLockMarker;
        public ImageView mLockAutoDelete;

        public ItemViewHolder(View view) {
            super(view);

            mIssueInformationContainer = (LinearLayout) view.findViewById(R.id.issue_information_container);
            mIssueInfoTxt = (TextView) view.findViewById(R.id.txt_issue_info);
            mImageView = (ImageView) view.findViewById(R.id.issue_image);
            mSelectorImageView = (ImageView) view.findViewById(R.id.issue_selection_marker);
            mLockAutoDelete = (ImageView) view.findViewById(R.id.issue_auto_delete_marker);
            // The tag is keyed by the marker's own id with the value "LOCK_VIEW"; onClick passes
            // mLockAutoDelete only when the clicked view carries this tag under that key.
            mLockAutoDelete.setTag(mLockAutoDelete.getId(),"LOCK_VIEW");
            mProgressBar = (ProgressBar) view.findViewById(R.id.issue_download_progress);
            mLockMarker = (ImageView) view.findViewById(R.id.issue_lock_marker);

            // The whole row is the click target, so onClick receives itemView.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, while the row is
            // being removed or a layout is pending.
            mListener.onItemClicked((IssueItem) itemView.getTag(),getAdapterPosition(),mSelectorImageView,
                    view.getTag(mLockAutoDelete.getId()) != null && view.getTag(mLockAutoDelete.getId()).equals("LOCK_VIEW") ? mLockAutoDelete : null, mLockMarker);
        }

        /**
         * A null id or an issue that IssueManager does not know leaves the row unsubscribed and
         * mIssueId unchanged. mIssueId is set before the immediate progress push because
         * issueDownloadProgress ignores calls while it is null, and that push shows the current
         * percentage before the first callback arrives.
         */
        public void bindDownloadProgress(String issueId) {
            if(issueId != null) {
                if(IssueManager.getInstance().get(issueId) != null) {
                    mIssueId = issueId;
                    issueDownloadProgress(issueId, IssueManager.getInstance().getIssueDataState(issueId).getPercentDownloaded());
                    Notifier.addDownloadProgressListener(this);
                    Notifier.addDownloadFailedListener(this);
                    Notifier.addDownloadCompletedListener(this);
                }
            }
        }

        /**
         * callback if a issue download is completed
         */
        @Override
        public void downloadCompleted(String issueId) {
            // Only completion of the row's own issue is handled, and only while its bar is
            // visible.
            if(mIssueId.equals(issueId)) {
                if(mProgressBar.getVisibility() == View.VISIBLE) {
                    // View.post runs the bar updates on the UI thread, while the listener removals
                    // happen at once on the calling thread.
                    mProgressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setProgress(100);
                        }
                    });
                    Notifier.removeDownloadProgressListener(this);
                    Notifier.removeDownloadFailedListener(this);
                    Notifier.removeDownloadCompletedListener(this);
                    mProgressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        /**
         * callback if a issue is downloading
         */
        @Override
        public void issueDownloadProgress(final String issueId, double downloadProgress) {
            if(mIssueId != null && issueId.equals(mIssueId) && mProgressBar != null) {
                // The cast truncates, so 99.9 becomes 99 and the finishing branch below runs only
                // once the reported value reaches 100.
                final int progress = (int)downloadProgress;
                mProgressBar.setProgress(progress);
                // Downloaded bytes are shown in megabytes with two decimals: 5,242,880 bytes
                // divided by 1,048,576 gives "5.00", so the text reads "<publication date> (5.00
                // MB)". String.format uses the default locale, so the decimal separator can be a
                // comma.
                final String issueInfo =  IssueManager.getInstance().get(mIssueId).getPublicationDate()
                        + " (" + String.format("%.2f", IssueManager.getInstance().get(issueId).getDataState()
                                                        .getDownloadedBytes() / (1024.0 * 1024))
                               + " MB)";

                mIssueInfoTxt.post(new Runnable() {
                    @Override
                    public void run() {
                        mIssueInfoTxt.setText(issueInfo);
                    }
                });
                // At 100 percent the row finishes the same way downloadCompleted does: it
                // unsubscribes from all three notifications and removes the bar.
                if(progress == 100) {
                    mProgressBar.setProgress(100);
                    Notifier.removeDownloadProgressListener(this);
                    Notifier.removeDownloadFailedListener(this);
                    Notifier.removeDownloadCompletedListener(this);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * callback if a issue download failed
         */
        @Override
        public void downloadFailed(String issueId, CCIeNewsErrorInformation ccIeError) {}
    }


}
