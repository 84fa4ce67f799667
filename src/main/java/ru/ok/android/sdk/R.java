package ru.ok.android.sdk;

/**
 * Simple mapping of resources.
 */
public final class R {
	public static final class id {

		public static final int web_view = 2131492965;
	}

	public static final class layout {
		public static final int ok_app_invite_activity = 2130903073;
		public static final int ok_app_suggest_activity = 2130903074;
		public static final int ok_auth_activity = 2130903075;
		public static final int ok_posting_activity = 2130903076;
	}

	public static final class string {
		public static final int api_method_cant_be_empty = 2131099698;
		public static final int authorization_canceled = 2131099699;
		public static final int cancel = 2131099700;
		public static final int error_connect = 2131099701;
		public static final int error_failed_ssl_handshake = 2131099702;
		public static final int error_host_lookup = 2131099703;
		public static final int error_ssl_date_invalid = 2131099704;
		public static final int error_ssl_expired = 2131099705;
		public static final int error_ssl_id_mismatch = 2131099706;
		public static final int error_ssl_not_yet_valid = 2131099707;
		public static final int error_ssl_untrusted = 2131099708;
		public static final int error_timeout = 2131099709;
		public static final int error_unknown = 2131099710;
		public static final int friend_uids_cant_be_empty = 2131099711;
		public static final int invite_canceled = 2131099712;
		public static final int no_application_data = 2131099713;
		public static final int no_ok_application_installed = 2131099714;
		public static final int no_valid_token = 2131099715;
		public static final int posting_canceled = 2131099716;
		public static final int retry = 2131099717;
		public static final int suggest_canceled = 2131099718;
	}
}
