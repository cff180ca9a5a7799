// Stand-in for the AWS SDK's Regions (com.amazonaws:aws-android-sdk-core): the region the app names.
package com.amazonaws.regions;

public enum Regions {
    AP_SOUTH_1
}
