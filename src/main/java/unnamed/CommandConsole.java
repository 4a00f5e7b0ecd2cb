/*
 * Runs a line-based console for a Telnet client that injects simulated server events and runs
 * debug actions. Each line is split on whitespace, and the first token, matched
 * case-insensitively, chooses the command. Most commands build a protocol message or state event
 * from the remaining tokens and hand it to the Communicator singleton through dispatch or
 * notifyStateChange. Others hold or release memory or start and stop a battery-test thread.
 * Communicator reports outgoing packets back through writeLine, which writes to the client that
 * most recently connected.
 */
package unnamed;

import cloud.dorralio.app.AppMain;
import cloud.dorralio.app.TabbedChatWindow_CustomActivity;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * A command console for listening to commands via Telnet.
 */
public class CommandConsole implements TelnetListener {

	/**
	 * The last client to connect; writeLine does nothing until onConnect has set it.
	 */
	private TelnetClient output;
	/**
	 * Held only to keep the allocated memory reachable until memfree or the next memalloc.
	 */
	private byte[] debugBuffer;
	private CountryListData countryList;

	@Override
	public void onConnect(TelnetClient client) {
		// A new connection replaces the earlier client, so later writeLine output goes only to the
		// newest one.
		this.output = client;
		client.showMessage("Welcome to comm console");
	}

	@Override
	public void onLine(TelnetClient client, String line) {
		AppLog.info("aropalog","--- Executing command '" + line + "' for thread "
				+ Thread.currentThread().getName());
		// The thread keeps this name after the command ends, which marks in dumps the last command
		// it ran.
		Thread.currentThread().setName("TH_usercommand:" + line);
		try {
			// The inner catch covers a missing argument (nextToken runs out); the outer catch
			// covers everything else, including bad numbers and Errors, so a bad line never ends
			// the console thread.
			try {
				StringTokenizer st = new StringTokenizer(line);
				if (st.hasMoreTokens()) {
					String command = st.nextToken();
					if (command.equalsIgnoreCase("authreply")) {
						int reply = Integer.parseInt(st.nextToken());
						client.showMessage("Going to send error code '" + reply
								+ "' to app...");
						ResponseCodeMessage err = new ResponseCodeMessage();
						err.responseCode = reply;
						Communicator.get().dispatch(err);
						client.showMessage("Finished passing to communication adaptor.");
					} else if (command.equalsIgnoreCase("sendmsg")) {
						IncomingMessage msg = new IncomingMessage();
						// Example: "sendmsg 12 34 56 sales 0 hi" sets sender 12, message id 34,
						// alias 56 and category code 0. Because tokens split on whitespace, the
						// content must be one token.
						msg.fromSubId = new CertId(Long.parseLong(st.nextToken()));
						msg.inMsgId = InMsg.of(Long.parseLong(st.nextToken()));
						msg.toAliasId = new CertId(Long.parseLong(st.nextToken()));
						msg.divisionName = ActivityLauncher.parseField(st.nextToken());
						// No time is read from the line; the message is stamped with the current
						// time.
						msg.sentAt = new Date();
						msg.category = MsgCategory.fromCode(Integer.parseInt(st
								.nextToken()));
						msg.content = ActivityLauncher.parseField(st.nextToken());
						Communicator.get().dispatch(msg);
					} else if (command.equalsIgnoreCase("subinforeply")) {
						ErrorMessage msg = new ErrorMessage();
						msg.errorCode = Integer.parseInt(st.nextToken());
						msg.subscriber = new CertId(Long.parseLong(st.nextToken()));
						msg.nickname = ActivityLauncher.parseField(st.nextToken());
						msg.telNo = st.nextToken();
						Communicator.get().getContext();
						// A fifth token is rejected by an Error, which the outer catch reports, so
						// the message is not dispatched.
						if (st.hasMoreTokens()) {
							throw new Error("Invalid logo name");
						}
						Communicator.get().dispatch(msg);
					} else if (command.equalsIgnoreCase("connected")) {
						Communicator.get().notifyStateChange(CommEvent.CONNECTED);
					} else if (command.equalsIgnoreCase("disconnected")) {
						Communicator.get().notifyStateChange(CommEvent.DISCONNECTED);
					} else if (command.equalsIgnoreCase("authenticated")) {
						Communicator.get().notifyStateChange(CommEvent.AUTHENTICATED);
					} else if (command.equalsIgnoreCase("connectfailed")) {
						Communicator.get().notifyStateChange(CommEvent.CONNECT_FAILED);
					} else if (command.equalsIgnoreCase("play")) {
						AuthKeyId subId = new AuthKeyId(
								Long.parseLong(st.nextToken()));
						MsgCategory category = MsgCategory.fromCode(Integer
								.parseInt(st.nextToken()));
						MessageStore.loadSubMsgCat(subId, category);
						TabbedChatWindow_CustomActivity.createIntent(AppMain.getInstance().getContext(),subId,category);
					} else if (command.equalsIgnoreCase("startbatterytest")) {
						if (BatteryTestThread.instance != null) {
							client.showMessage("Already running! Shut it down first with stopbatterytest");
						} else {
							long interval = Long.parseLong(st.nextToken());
							// Only one test runs at a time; the check above turns away a second
							// start while the instance is set.
							BatteryTestThread.instance = new BatteryTestThread(interval);
							client.showMessage("Started");
						}
					} else if (command.equalsIgnoreCase("stopbatterytest")) {
						if (BatteryTestThread.instance == null) {
							client.showMessage("Already down");
						} else {
							BatteryTestThread.instance.cancel();
							client.showMessage("Notified to shutdown");
						}
					} else if (command.equalsIgnoreCase("memalloc")) {
						int amountInMegabytes = Integer.parseInt(st.nextToken());
						// The argument is in megabytes: 5 gives 5 × 1024 × 1024 = 5242880 bytes.
						// The product is int arithmetic, so 2048 or more overflows to a negative
						// size and the allocation throws. Replacing the array lets the old one be
						// collected.
						debugBuffer = new byte[amountInMegabytes * 1024 * 1024];
						client.showMessage("Allocated " + amountInMegabytes
								+ " MB");
					} else if (command.equalsIgnoreCase("memfree")) {
						if (debugBuffer != null) {
							// Integer division, so a buffer under one megabyte reports as 0 MB.
							client.showMessage("Freeing "
									+ (debugBuffer.length / (1024 * 1024))
									+ " MB");
							debugBuffer = null;
						}
					} else if (command.equalsIgnoreCase("gc")) {
						System.gc();
						client.showMessage("GC done");
					} else if (command.equalsIgnoreCase("getcountrylist")) {
						// Kept in a field so the list stays in memory until freecountrylist clears
						// it.
						countryList = CountryList.create();
					} else if (command.equalsIgnoreCase("freecountrylist")) {
						countryList = null;
					} else if (command.equalsIgnoreCase("systemexit")) {
						// Ends the whole process, not just this console session.
						System.exit(0);
					} else if (command.equalsIgnoreCase("help")) {
						client.showMessage("------ HELP -------");
						client.showMessage("   authreply <errorcode> - reply to last auth request with the error code. 0 means success.");
						client.showMessage("   sendmsg <fromsubid> <inmsgid> <toaliasid> <divisionname> <category> <content>");
						client.showMessage("      category: 0-alert, 1-promo, 2-spam");
						client.showMessage("   subinforeply <errorcode> <subid> <nickname> <telno>");
						client.showMessage("   connected - notifies the app that the connection has connected");
						client.showMessage("   disconnected - notifies the app that the connection has disconnected");
						client.showMessage("   authenticated - notifies the app that the connection has authenticated");
						client.showMessage("   connectfailed - notifies the app that the connection has failed to connect");
						client.showMessage("   play <subonlyid> <msgcategory-dbval> - plays a ringtone. Hopefully.");
						client.showMessage("   startbatterytest <waittime> - Starts a loop with the specified wait time. Command returns immediately.");
						client.showMessage("   stopbatterytest - Stops an existing test.");
						client.showMessage("   memalloc <bytes> - allocates so many bytes. Calling again frees up the old one.");
						client.showMessage("   memfree - frees any existing held bytes");
						client.showMessage("   gc - performs System.gc()");
						client.showMessage("   getcountrylist");
						client.showMessage("   freecountrylist");
						client.showMessage("   systemexit - Does a System.exit(0)");
						client.showMessage("------ END OF HELP -------");
					} else {
						client.showMessage("unknown command");
					}
				}
			} catch (NoSuchElementException ex) {
				client.showMessage("Command parameters not sufficient");
			}
		} catch (Throwable t) {
			client.showMessage("Exception while running command:"
					+ t.getMessage());
			t.printStackTrace();
		}
	}

	public void writeLine(String data) {
		// Copied into a local so the null check and the write use the same client even if
		// onConnect replaces it meanwhile.
		TelnetClient output = this.output;
		if (output != null) {
			output.showMessage(data);
		}
	}

}
