package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Serves one accepted socket on its own daemon thread, reading characters one at a time and
 * passing each completed line to the listener, except the built-in ECHO ON, ECHO OFF, QUIT and
 * EXIT commands.
 */
public class TelnetClient implements Runnable{
	protected Socket socket;
	protected BufferedReader reader;
	protected BufferedWriter writer;
	public boolean running;
	public int remotePort;
	public int localPort;
   private Thread thread;
   private int timeout = 30000;
   private volatile boolean prompting;
   private StringBuffer line = new StringBuffer();
   private String prompt = "#";
   private boolean echo = false;
   private ArrayList<String> history = new ArrayList<String>();
   private TelnetListener listener;
	/**
	 * The listener is told of the connection only after the reader thread has started, so
	 * onConnect can race with the first prompt being written.
	 */
	public TelnetClient(Socket s , TelnetListener lsnr) throws SocketException , ClassNotFoundException , InstantiationException , IllegalAccessException
	{
      this.listener = lsnr;
		this.socket = s;
		this.remotePort = socket.getPort();
		this.localPort = socket.getLocalPort();
 
		try
		{
			//set the reader and the writer
			this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			startThread();
		}
		catch(IOException e)
		{
			// On failure the streams stay null and no thread starts, yet onConnect is still
			// called.
			AppLog.d("DebugARTelnet", "Unable to get I/O streams off the connection: "+e.toString());
		}		
      listener.onConnect(this);
	}
   
   
     private void startThread()
   {
      // A Thread can be started only once, so a second call would throw
      // IllegalThreadStateException.
      if(this.thread == null)
      {
         this.thread = new Thread(this);
         this.thread.setDaemon(true);
      }
      this.thread.start();
   }
   
   @Override
   public void run()
   {   
      this.running = true;
      writeString(this.prompt,true);
      // Set after the first prompt is written, so showMessage before this point does not try to
      // redraw a prompt.
      this.prompting = true;
      while ((this.running)&&socket.isConnected())
		{
			try {
				// Blocks until a character arrives; a read of -1 means the peer closed the stream.
				int i = this.reader.read();
				if (i == -1)
					this.running = false;
				else
					processChar((char) i);
			} catch (Exception e) {
				// Any failure, including the socket closed by QUIT or EXIT, ends the loop.
				this.running = false;
			}
		}
      
      try {
			this.socket.close();
			AppLog.d("DebugARTelnet","client socket has been closed");
		} catch (IOException e) {
		}
   }
   
   private void processChar(char recvChar)
   {      
      // Backspace on an empty line is ignored, so the cursor never moves into the prompt.
      if (recvChar == 8) // Backspace
		{
			if (this.line.length() > 0)
         {
            this.line.deleteCharAt(this.line.length()-1);
            
            // Erasing takes three characters: step back, overwrite with a space, step back again.
            echoChar((char) 8, false);  // Move cursor back one space
            writeChar(' ', false);
            writeChar((char) 8, true);
         }
		} 
      else if (recvChar == '\r') // CR (also submits the current command line)
		{
			echoString("\r\n", true);
			// Cleared while the command runs so showMessage output from the handler is not wrapped
			// in prompt redraws.
			this.prompting = false;
         
			String command = this.line.toString();
			// Add the command to the history
			this.addHistory(command);
			// Process the command:
			this.handleCommand(command);
			// Clear ready for next command
			this.line = new StringBuffer();
			this.prompting = true;
			// Display prompt:
			this.writeString(this.prompt, true);			
		} 
      else if (recvChar != '\n') // LF
      {   
         // This (if block) is a special case hack to allow correct handling of 
         // the cursor up key.
			if(recvChar == 'A' && this.line.length() >= 2) // Could be the 'A' in an 
            // ESC [ A (cursor up) key sequence.
         {
         	if(this.line.charAt(this.line.length()-1) == '[')
            {
            	if(this.line.charAt(this.line.length()-2) == 27) // cursor up key pressed
   				{					
                  // Recalled commands are popped from the history, so each can be recalled only
                  // once.
                  if(this.history.size() > 0)
						{
							// Get the last command in the history:
							String lastCommand = this.history.get(
															this.history.size()-1);
							// Take it out of the history:
							this.history.remove(this.history.size()-1);
							// Backspaces the length of the buffered line, which includes the ESC
							// and '[' characters still in it.
							int lineLength = this.line.length();
							for(int i=0; i<lineLength; i++)
								writeChar((char) 8, false); // Backspace.
							// Set the current line to be the last command:
							this.line = new StringBuffer(lastCommand);
							// Display it:
							writeString(this.prompt, false);
							writeString(this.line.toString(), true);
						}
               }
               else
               {
                  this.line.append(recvChar);
                  echoChar(recvChar, true);
               }
            }
            else
            {
					this.line.append(recvChar);
					echoChar(recvChar, true);
            }	
         }
         else
         {
            this.line.append(recvChar);
		      echoChar(recvChar, true);
         }
      }
   }
   
   
    private void handleCommand(String command)
	{
		if (command != null) {
			// Built-in commands match case-insensitively and ignore surrounding spaces; the
			// listener gets the untrimmed line.
			String ucCommand = command.trim().toUpperCase();
			if (ucCommand.equals("ECHO OFF"))
			{
            echo = false;
			}
         else if (ucCommand.equals("ECHO ON"))
			{
				echo = true;
			}
         else if (ucCommand.equals("QUIT") || ucCommand.equals("EXIT")) 
			{
            try
			   {
                  socket.close();
              }
			   catch(IOException e)
			   {
			   }
			} 
			else
			{
				// If it's some other command pass it to the application
				// that's embedding this Telnet server:
            listener.onLine(this, command);
			}
      }
		
	}
   
   
    /* Writes a String to the client: */
	private void writeString(String str, boolean flush)
	{
		try {
				writer.write(str,0,str.length());
            if(flush)
					writer.flush();
			} catch (IOException ex) {
		//TODO: Handle socket error
		}
	}
   
    /* Writes a character to the client: */
	private void writeChar(char ch, boolean flush)
	{
		try
		{
			this.writer.write(ch);
			if(flush)
				this.writer.flush();
		}
		catch(IOException e)
		{
			// TODO: Handle socket error
			AppLog.d("DebugARTelnet", "Error writing to client: "+e.toString());
         		e.printStackTrace();
		}
	}
   /* Writes the character ch, if echo is set to true: */
	private void echoChar(char ch, boolean flush)
	{
		if(this.echo)
         this.writeChar(ch, flush);
	}   
	/* Writes the String str, if echo is set to true: */
	private void echoString(String str, boolean flush)
	{
		if(this.echo)
         this.writeString(str, flush);
	}      
   
   /* Displays a message to the telnet client. If the client is at the Telnet prompt,
      the message will be written before the prompt: */
   public void showMessage(String message)
   {
   	// Characters typed while prompting are kept in line, so the redraw restores partial input.
   	// Example: prompt "#" with "ls" typed sends 3 backspaces, 3 spaces, 3 backspaces, then the
   	// message, CRLF, "#" and "ls".
   	if(this.prompting == true)
      {
      	// Erase the prompt and the current line, then write the message and redraw them
         int promptLength = this.prompt.length() + this.line.length();
         for(int i=0; i<promptLength; i++)
         	writeChar((char) 8, false);  // Move cursor back prompt length spaces
         for(int i=0; i<promptLength; i++)
         	writeChar(' ', false);       // Overwrite prompt with spaces
         for(int i=0; i<promptLength; i++)
         	writeChar((char) 8, false);  // Move cursor back prompt length spaces

         writeString(message, false);
         writeString("\r\n", false);
         writeString(this.prompt, false);
         writeString(this.line.toString(), true);
     	}
      else
      {
      	writeString(message, false);
         writeString("\r\n", true);
      }
   }
   
   
   /**
    * History grows without bound until entries are recalled.
    */
   private void addHistory(String command)
	{
		this.history.add(command);
	}

}
