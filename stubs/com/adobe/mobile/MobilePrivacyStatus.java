// Stand-in for the mobile analytics library (com.adobe.mobile): privacy states.
package com.adobe.mobile;

public enum MobilePrivacyStatus
{
	MOBILE_PRIVACY_STATUS_OPT_IN, MOBILE_PRIVACY_STATUS_OPT_OUT, MOBILE_PRIVACY_STATUS_UNKNOWN
}
