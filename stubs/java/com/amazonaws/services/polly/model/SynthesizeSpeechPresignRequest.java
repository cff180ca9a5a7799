// Stand-in for Amazon Polly's SynthesizeSpeechPresignRequest (com.amazonaws:aws-android-sdk-polly): the text,
// voice and format of the speech to presign a URL for.
package com.amazonaws.services.polly.model;

public class SynthesizeSpeechPresignRequest {
    private String text;
    private String voiceId;
    private OutputFormat outputFormat;

    public SynthesizeSpeechPresignRequest withText(String text) {
        this.text = text;
        return this;
    }

    public SynthesizeSpeechPresignRequest withVoiceId(String voiceId) {
        this.voiceId = voiceId;
        return this;
    }

    public SynthesizeSpeechPresignRequest withOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public OutputFormat getOutputFormat() {
        return outputFormat;
    }
}
