package unnamed;

// Stand-in for Play services' internal API client base (GoogleApi): a client of one API for an activity.

import android.app.Activity;

import com.google.android.gms.common.api.internal.StatusExceptionMapper;

public abstract class ApiClientBase<O> {
	private final Activity activity;
	private final ApiSpec<O> api;
	private final O options;
	private final StatusExceptionMapper errorMapper;

	public ApiClientBase(Activity activity, ApiSpec<O> api, O options, StatusExceptionMapper errorMapper) {
		this.activity = activity;
		this.api = api;
		this.options = options;
		this.errorMapper = errorMapper;
	}
}
