// Stand-in for Amazon Polly's DescribeVoicesRequest (com.amazonaws:aws-android-sdk-polly): asks for the voice list.
package com.amazonaws.services.polly.model;

public class DescribeVoicesRequest {
}
