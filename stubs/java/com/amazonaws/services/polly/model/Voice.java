// Stand-in for Amazon Polly's Voice (com.amazonaws:aws-android-sdk-polly): one voice's id, name and language.
package com.amazonaws.services.polly.model;

public class Voice {
    private final String id;
    private final String name;
    private final String languageCode;

    public Voice(String id, String name, String languageCode) {
        this.id = id;
        this.name = name;
        this.languageCode = languageCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String toString() {
        // Gives "name (language)", unlike the SDK's Voice, whose toString lists its fields in
        // braces.
        return name + " (" + languageCode + ")";
    }
}
