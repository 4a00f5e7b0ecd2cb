package unnamed;

// Stand-in for Play services' PendingResult, here a result that is already there.

public class ResultHandle<R> {
	private final R result;

	public ResultHandle(R result) {
		this.result = result;
	}
}
