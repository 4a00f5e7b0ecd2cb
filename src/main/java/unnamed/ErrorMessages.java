package unnamed;

/**
 * The text shown for an error code, and the help page for it.
 */
public class ErrorMessages
{
	/** Help pages; 7001 is the terms and 7002 the privacy policy. */
	static final String HELP_BASE = "https://help.service.example/help/";

	public static String getMessage(int code)
	{
		// Checked before the registry, so a registry entry with one of these codes is never shown.
		// Unknown codes read "Error 1234".
		switch (code)
		{
			case 1000: return "No network connection. Check your connection and try again.";
			case 1001: return "The server did not answer in time. Please try again.";
			case 1003: return "The app could not be started.";
			case 1004: return "The notification channels could not be created.";
		}
		ErrorCode known = ErrorCodes.registry.get(code);
		return known != null ? known.description : "Error " + code;
	}

	public static String getHelpUrl(int code)
	{
		// The code is appended as is: 7001 gives HELP_BASE followed by "7001".
		return HELP_BASE + code;
	}
}
