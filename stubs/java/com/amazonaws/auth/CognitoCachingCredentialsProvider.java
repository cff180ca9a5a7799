// Stand-in for AWS Cognito's CognitoCachingCredentialsProvider (com.amazonaws:aws-android-sdk-cognito), the
// cloud sign-in that gives the speech service its credentials. It only holds the identity pool it was given;
// no credentials are fetched, as there is no cloud to ask.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
