package unnamed;

// Stand-in for Play services' internal API client base (GoogleApi): a client of one API for an activity.

import android.app.Activity;

public abstract class ApiClientBase<O> {
	private final Activity activity;
	private final ApiSpec<O> api;
	private final O options;
	private final ErrorMapper errorMapper;

	public ApiClientBase(Activity activity, ApiSpec<O> api, O options, ErrorMapper errorMapper) {
		this.activity = activity;
		this.api = api;
		this.options = options;
		this.errorMapper = errorMapper;
	}
}
