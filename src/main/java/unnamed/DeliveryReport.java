/*
 * Signed delivery report for a message, kept as raw packet bytes in pktData. One constructor
 * builds and signs a report from a message and a certificate. The other, also reached through
 * fromBytes, parses bytes and checks the signature against the signer's certificate, fetched from
 * a ConfigStore by the signer id. Three flags track progress: partiallyLoaded once the fields are
 * read, fullyLoaded once the signature has been checked, and verificationFailed if it did not
 * match. The getters need partial loading, while encode needs full loading and a matching
 * signature.
 */
package unnamed;

public class DeliveryReport extends Packet {
    static TagLogger log = new TagLogger("PktDeliveryReport");
    CertId fromId;
    CertId toId;
    CertId sigId;
    InMsg msgId;
    byte [] info;
    int deliveryStatus;

    /**
     * Set once the fields are available, either after a successful read in parse or after build.
     */
    private boolean partiallyLoaded = false;
    private boolean fullyLoaded = false;
    /**
     * Only parse sets this, when the signature check fails. It makes isComplete false, so encode
     * throws even though fullyLoaded is true.
     */
    private boolean verificationFailed = false;

    byte[] pktData;

    private DeliveryReport() {

    }

    /**
     * Builds and signs a delivery report for a message.
     */
    public DeliveryReport(Certificate.CertificateBuilder cert,
                          MessagePacket message,
                          int status,
                          byte [] info) throws CertificateException2 {
        if (!build(cert, message, status, info)) {
            //building did not succeed
            log.warn("something may have gone wrong");
        }
    }

    public DeliveryReport(UserProfileId userid,
                          ConfigStore ds,
                          byte [] packetBytes) throws PacketParseException     {
        // parse reads only pktData, so the bytes must be stored first. A PacketParseException from
        // parse propagates, while a false return (no store or no certificate) leaves the report
        // only partially loaded, with no error.
        this.pktData = HexCodec.copy(packetBytes);
        parse(userid, ds);
    }

    public static DeliveryReport fromBytes(UserProfileId user,
                                    ConfigStore ds,
                                    byte [] packetBytes)
            throws PacketParseException {
        return new DeliveryReport(user, ds, packetBytes);
    }

    /**
     * Reads the fields from the packet data and verifies the signature with the signer's
     * certificate from the data store. Returns false if no data store or certificate is available.
     */
    public boolean parse(UserProfileId user, ConfigStore ds)
        throws PacketParseException {
        // Once a signature check has run, even one that failed, parse returns true at once without
        // reading again.
        if (fullyLoaded)
            return true;

        ByteReader in = new ByteReader(pktData);
        try {
            int packetType = in.readInt();
            int modifiers = in.readInt();
            int packetLength = in.readInt();

            if (packetType != 0x42) {
                throw new PacketParseException("bad tag");
            }
            if (modifiers != 0x18) {
                throw new PacketParseException("bad type");
            }
            // The header length must equal exactly the bytes after the three header ints, so both
            // trailing and missing bytes are rejected.
            if (in.available() != packetLength) {
                throw new PacketParseException("bad length");
            }
            // Start of the signed region, which runs from just after the header to the end of
            // info.
            int beginOffset = in.position();
            sigId = CertId.readFrom(in);
            fromId = CertId.readFrom(in);
            toId = CertId.readFrom(in);
            msgId = InMsg.of(in.readLong());
            deliveryStatus = in.readInt();
            int infoSize = in.readInt();
            // The bytes left must be the info plus a 64-byte signature. For example, infoSize 10
            // requires exactly 74 remaining bytes.
            if (in.available() != infoSize + 64) {
                throw new PacketParseException("bad info length");
            }
            info = in.readBytes(infoSize);
            int endOffset = in.position();
            byte [] sig = in.readBytes(64);

            if (in.available() != 0) {
                throw new PacketParseException("parse error");
            }
            partiallyLoaded = true;
            // With no store here, or with no certificate for sigId below, parse returns false and
            // the report stays only partially loaded.
            if (ds == null) {
                return false;
            }
            byte[] fromCert = ds.getKeyed(user, sigId);
            Certificate.CertificateBuilder cert = fromCert == null
                ? null
                : new Certificate.CertificateBuilder(fromCert);

            if (cert == null) {
                return false;
            }
            // The signature covers pktData from beginOffset for endOffset-beginOffset bytes: the
            // ids, message id, status, info size and info, but neither the header nor the
            // signature itself.
            if (!cert.verify(pktData, beginOffset, endOffset-beginOffset, sig, 0)) {
                // signature does not match
                verificationFailed = true;
            }
            // Set even when verification failed, so a later parse call returns true at once while
            // isComplete still reports the failure.
            fullyLoaded = true;
        } catch (CertificateException2 e) {
            throw new PacketParseException("crypto exception");
        } catch (MalformedVarIntException e) {
            throw new PacketParseException("data format exception");
        } catch (TruncatedDataException e) {
            throw new PacketParseException("not enough data");
        }
        return true;
    }

    private boolean build(Certificate.CertificateBuilder cert,
                          MessagePacket message,
                          int status,
                          byte [] info) throws CertificateException2 {
        log.debug("constructing delivery report for message");
        fromId = message.getSenderId();
        toId = message.getRecipientId();
        msgId = message.getMsgId();
        this.info = info == null ? null : HexCodec.copy(info);

        ByteWriter payload = new ByteWriter();
        ByteWriter header = new ByteWriter();

        sigId = new CertId(cert.getId());

        // Values are written in the order parse reads them back. A null sender or recipient id is
        // written as 0.
        payload.put(sigId != null ? sigId.raw : 0L);
        payload.put(fromId != null ? fromId.raw : 0L);
        payload.put(toId != null ? toId.raw : 0L);
        payload.put(msgId.raw);
        deliveryStatus = status;
        payload.put(status);
        // A null info is written as size 0 with no bytes following, so parse's size check then
        // expects only the 64-byte signature.
        if (info != null) {
            payload.put(info.length);
            payload.put(info);
        } else {
            payload.put(0);
        }

        byte[] sig = new byte[64];
        // Signs the payload written so far, before the signature is appended, which is the same
        // region parse verifies.
        cert.sign(payload.getBytes(), 0, payload.size(), sig, 0);
        payload.put(sig);

        header.put(0x42);
        header.put(0x18);
        // The length counts the payload including the 64-byte signature, which is what parse
        // compares with the bytes left after the header.
        header.put(payload.size());

        pktData = HexCodec.concat(new byte[][]
                        {
                            header.getBytes(), // header
                            payload.getBytes() //data
                        });
        // A freshly built report counts as verified, so encode works on it right away.
        partiallyLoaded = true;
        fullyLoaded = true;
        verificationFailed = false;
        return true;
    }

    @Override
    public byte[] encode() {
        requireComplete();
        return pktData;
    }

    public boolean isComplete() {
        return fullyLoaded && !verificationFailed;
    }

    void requireComplete() {
        if (!isComplete())
            throw new RuntimeException("PktdeliveryReport accessed when not fully loaded");
    }

    protected void requirePartial() {
        if (!partiallyLoaded)
            throw new RuntimeException("PktdeliveryReport accessed when not even partially loaded");
    }

    public String summary() {
        return "<"+fromId+":"+toId+":"+msgId+">";
    }

    public CertId getFromId() {
        requirePartial();
        return fromId;
    }

    public CertId getToId() {
        requirePartial();
        return toId;
    }

    public InMsg getMsgId() {
        requirePartial();
        return msgId;
    }

    public String toString() {
        return dump();
    }

    public String dump() {
        StringBuilder buf = new StringBuilder();
        buf.append(this.getClass().getName()).append(": ")
            .append("fromId:")
            .append((fromId == null ? "null" : fromId.toString()))
            .append(", toId:")
            .append((toId == null ? "null" : toId.toString()))
            .append(", sigId:")
            .append((sigId == null ? "null" : sigId.toString()))
            .append(", msgId:")
            .append(msgId)
            .append(", partiallyloaded:")
            .append(partiallyLoaded)
            .append(", fullyloaded:")
            .append(fullyLoaded)
            .append(", verificationFailed:")
            .append(verificationFailed)
            .append(", deliveryStatus:")
            .append(deliveryStatus)
            .append(", info:")
            .append((info == null ? "null" : "Has " + info.length +" bytes"))
            .append(", pktData:")
            .append((pktData == null ? "null" : "Has " + pktData.length +" bytes"))
            ;
        return buf.toString();
    }

}
