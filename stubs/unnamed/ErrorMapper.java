package unnamed;

// Stand-in for Play services' internal status-to-exception mapper of an API client.

public class ErrorMapper {
}
