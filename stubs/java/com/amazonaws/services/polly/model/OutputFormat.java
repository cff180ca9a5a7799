// Stand-in for Amazon Polly's OutputFormat (com.amazonaws:aws-android-sdk-polly): the audio format asked for.
package com.amazonaws.services.polly.model;

public enum OutputFormat {
    Mp3("mp3");

    private final String value;

    OutputFormat(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
