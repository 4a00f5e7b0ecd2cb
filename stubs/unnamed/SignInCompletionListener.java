package unnamed;

// Stand-in for Play services' internal listener told when a client's sign-in work is done.

public interface SignInCompletionListener {
	void onRelease();
}
