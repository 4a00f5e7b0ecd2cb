package unnamed;

// Stand-in for Play services' auth proxy API interface.

public interface AuthProxy {
}
