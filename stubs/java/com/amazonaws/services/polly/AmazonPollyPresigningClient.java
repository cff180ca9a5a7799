// Stand-in for Amazon Polly's presigning client (com.amazonaws:aws-android-sdk-polly), cloud speech. Its
// voice list holds the one voice the app asks for. A presigned speech URL points at the local content
// server (standin.ContentServerRoute, system property "epaper.server") when that is set, which has no
// speech to give, so the player's error path runs; without it presigning fails: there is no cloud here.
package com.amazonaws.services.polly;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.polly.model.DescribeVoicesRequest;
import com.amazonaws.services.polly.model.DescribeVoicesResult;
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest;
import com.amazonaws.services.polly.model.Voice;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import standin.ContentServerRoute;

public class AmazonPollyPresigningClient {
    private final CognitoCachingCredentialsProvider credentialsProvider;

    public AmazonPollyPresigningClient(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public DescribeVoicesResult describeVoices(DescribeVoicesRequest request) {
        return new DescribeVoicesResult(Collections.singletonList(new Voice("Raveena", "Raveena", "en-IN")));
    }

    public URL getPresignedSynthesizeSpeechUrl(SynthesizeSpeechPresignRequest request) {
        String server = ContentServerRoute.server();
        if (server == null) {
            throw new IllegalStateException("No speech service: the cloud can't be reached from here");
        }
        try {
            return new URL(server + "/polly/v1/speech?OutputFormat=" + encode(request.getOutputFormat() == null ? null : request.getOutputFormat().toString())
                    + "&VoiceId=" + encode(request.getVoiceId()) + "&Text=" + encode(request.getText()));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
