/*
 * Decodes a received message packet into readable fields: sender, recipient and message ids come
 * from the packet, while timestamp, category code and text come from the record returned by
 * parseAll. The division name is then read from the sender's certificate, fetched through the
 * given connection and parsed as a CertRecord. Header and body sizes are logged along the way.
 * toDescription renders the fields as key:value lines, writing null explicitly for a missing
 * timestamp or category.
 */
package unnamed;

import java.util.Date;

public class IncomingMessage extends ProtocolMessage
{
	public CertId fromSubId;
	public CertId toAliasId;
	public InMsg inMsgId;
	public Date sentAt;
	public MsgCategory category;
	public String content;
	public String divisionName;
	
	MessagePacket protoMessage;
	

	
	public IncomingMessage (Connection connection, MessagePacket message)
			throws CertificateException2, PacketParseException, WrappedPacketException
	{
		this.protoMessage = message;
		fromSubId = new CertId (protoMessage.getFromId());
		toAliasId = new CertId (protoMessage.getToId());

		toAliasId = protoMessage.getToId();
		inMsgId = protoMessage.getMsgId();

		AppLog.info ("BAXXA", " outer    " + protoMessage.getOuterHeader());
		AppLog.info ("BAXXA", " outer    " + (protoMessage.getOuterHeader() != null ? protoMessage.getOuterHeader().length : 0));
		AppLog.info ("BAXXA", " inner    " + protoMessage.getInnerHeader());
		AppLog.info ("BAXXA", " inner    " + (protoMessage.getInnerHeader() != null ? protoMessage.getInnerHeader().length : 0));
		AppLog.info ("BAXXA", " body     " + protoMessage.getBody());
		AppLog.info ("BAXXA", " body     " + (protoMessage.getBody() != null ? protoMessage.getBody().length : 0));
		final SubscriptionRecord record = protoMessage.parseAll();
		sentAt = record.timestamp.getValue();
		// MsgCategory.fromCode returns null for an unknown code, so category can be null here, a
		// case toDescription handles.
		category = MsgCategory.fromCode (record.sequence.getValue().intValue());
		content = record.entries.getValue().label.getValue();
		AppLog.info ("BAXXA", " rawcategory " + record.sequence.getValue());
		AppLog.info ("BAXXA", " sentat    " + sentAt);
		AppLog.info ("BAXXA", " category  " + category);
		AppLog.info ("BAXXA", " content   " + content);
		
		divisionName = null;
		
		// Needs fromSubId assigned earlier in this constructor; the certificate's extra data is
		// parsed the same way ClientCertificate does.
		byte[] fromCert = connection.getCertForSubid (fromSubId).getExtraData();
		CertRecord certRecord = CertRecord.parse (fromCert);
		divisionName = certRecord.name.getValue();
	}

	
	
	/**
	 * Rejects no-argument construction so every instance is built from a packet.
	 */
	public IncomingMessage() {
		throw new RuntimeException("PMessage constructor shouldn't be called without parameters");
	}

	
	
	@Override
	public String toDescription()
	{
		String out = 	"fromsubid" + ":" + fromSubId + "\n"
						+ "inmsgid" + ":" + inMsgId.asString() + "\n"
						+ "toaliasid" + ":" + toAliasId + "\n"
						+ "divisionname" + ":" + divisionName + "\n"
						+ "content" + ":" + content + "\n";
		
		// When a timestamp is present, Date's own toString supplies its text.
		if (sentAt == null)
			out += "sentat" +  ":" + "null" + "\n";
		else
			out += "sentat" +  ":" + sentAt + "\n";
		

		if (category == null)
			out += "msgcategory" + ":" + "null" + "\n";
		else
			out += "msgcategory" + ":" + category.getKey() + "\n";
		
		return out;
	}
}
