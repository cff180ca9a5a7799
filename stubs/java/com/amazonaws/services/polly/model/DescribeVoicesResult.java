// Stand-in for Amazon Polly's DescribeVoicesResult (com.amazonaws:aws-android-sdk-polly): the voice list.
package com.amazonaws.services.polly.model;

import java.util.List;

public class DescribeVoicesResult {
    private final List<Voice> voices;

    public DescribeVoicesResult(List<Voice> voices) {
        this.voices = voices;
    }

    public List<Voice> getVoices() {
        return voices;
    }
}
