package unnamed;

/**
 * A packet that holds a message: an optional outer header, an inner header
 * and an encrypted body, signed by the sender. Decrypting the body and
 * checking the signature need the keys of the sender and the recipient.
 */

public class MessagePacket extends Packet {

    /**
     * Logger tag shared by every step of load, so one parse can be traced through its log lines.
     */
    static TagLogger log = new TagLogger("PktMessage");

    /**
     * Shared empty array; parseOuterHeader compares outerHdr to it by identity to tell that no
     * outer header was read.
     */
    static final byte[] EMPTY = new byte[0];

    // CertId of the sender of the message
    CertId fromId; 
    
    // CertId of the recipient of the message
    CertId toId;
    
    // CertId read together with the outer header, if there is one
    CertId srvId;
    
    // MsgId of the msg this packet contains
    InMsg msgId;
    
    //Offsets in pktData where
    // innerHdr starts
    int innerPos;
    
    // innerHdr ends
    int innerEnd;
    
    // the signature located after innerHdr
    int innerSig;
    
    //outerHdr starts
    int outerPos;
    
    // signature located after outerHdr. ONLY EXISTS IF hasOuter is true
    int outerSig;
    
    // outerHdr ends
    int outerEnd;

    // Flag set once the headers have been parsed
    private boolean partiallyLoaded = false;

    // Flag set once the body has been decrypted and the signature checked
    private boolean fullyLoaded = false;

    //Flag describing whether the packet contains an outer header
    boolean hasOuter = true;
    
    //Flag describing whether verification of the message failed
    boolean verificationFailed = false;

    
    //The entire data that has been loaded in
    byte[] pktData = EMPTY;

    //The outer header, if it exists, as a byte array
    byte[] outerHdr = EMPTY;

    //The inner header, as a byte array
    byte[] innerHdr = EMPTY;

    //The data that is sent in the message, as a byte array
    byte[] body = EMPTY;

    //Key of the recipient of the message, used to decrypt the body
    Certificate.CertificateBuilder toKey = null;

    //Key of the sender of the message, used to decrypt the body and verify the signature
    Certificate.CertificateBuilder fromKey = null;


    
    /**
     * Parses byte data to create a new PktMessage
     * @param userid the profile passed to the key lookup
     * @param store the store where the keys of the sender and the recipient are looked up
     * @param data the byte data to parse
     * @throws PacketParseException if any errors occur when parsing the data
     */
    public MessagePacket(UserProfileId userid, ConfigStore store, byte[] data)
            throws PacketParseException {
        // The input is copied before parsing, so later changes to the caller's array do not reach
        // pktData.
        this.pktData = HexCodec.copyOf(data);
        this.load(userid, store);

    }

    /** Parses the packet data. The body is only decrypted and the inner signature
     * only checked when the keys of both the sender and the recipient are found.
     *
     * @param userid the profile passed to the key lookup
     * @param store the store where the keys are looked up
     * @return true if the packet is fully loaded, false if a key was missing
     * @throws PacketParseException if the data cannot be parsed
     */
    public boolean load( UserProfileId userid, ConfigStore store) throws PacketParseException {
        // A second call after a full load returns at once without reading pktData again.
        if ( fullyLoaded) {
            log.info("MSG.load", "loaded");
            return true;
        }
        ByteReader bb = new ByteReader(pktData);
        try {
            // Reset here and set again only when an outer header section is found below.
            hasOuter = false;
            int tag = bb.readVarInt();
            int type = bb.readVarInt();
            int sectLen = bb.readVarInt();
            log.info("MSG.load", " > tag=" + tag + " type=" + type + " len=" + sectLen);
            // The section must start with tag 64 and type 24, and the declared length must equal
            // the bytes left after these three varints; any other value is rejected before any
            // field is read.
            if (tag != 64) {
                throw new PacketParseException("bad tag");
            }
            if (type != 24) {
                throw new PacketParseException("bad type");
            }
            if (bb.available() != sectLen) {
                throw new PacketParseException("bad length");
            }
            outerPos = bb.position();
            log.info("MSG.load", " outerPos=" + outerPos);
            int outerHdrSize = bb.readVarInt();
            log.info("MSG.load", " outerLen=" + outerHdrSize);
            // an outer header section is followed by the srvId
            if (outerHdrSize >= 8) {
                outerHdrSize -= 8;
                // there is some outhdr body, capture it
                if (outerHdrSize > 0) {
                    this.outerHdr = bb.readBytes(outerHdrSize);
                    log.info("MSG.load", " outerHdr=" + this.outerHdr);
                }
                hasOuter = true;
                this.srvId = CertId.readFrom(bb);
                
            }
            innerPos = bb.position();
            log.info("MSG.load", " innerPos=" + innerPos);
            this.fromId = CertId.readFrom(bb);
            log.info("MSG.load", " fromId=" + fromId);
            this.toId = CertId.readFrom(bb);
            log.info("MSG.load", " toId=" + toId);
            this.msgId = InMsg.of( bb.readLong());
            log.info("MSG.load", " msgId=" + msgId);
            // A missing store or a missing certificate leaves the key null; parsing goes on and
            // stops later with false rather than failing.
            if ( store == null ) {
                toKey = null;
            } else {
                byte[] certData = store.getKeyed(userid, this.toId);
                if (certData == null) {
                    toKey = null;
                } else {
                    toKey = new Certificate.CertificateBuilder(certData);
                }
            }
            log.info("MSG.load", " toKey=" + toKey);
            if ( toKey != null) {
                log.info("MSG.load", " toKey id =" + toKey.getId());
            }
            if ( store == null ) {
                fromKey = null;
            } else {
                byte[] certData = store.getKeyed(userid, this.fromId);
                if (certData == null) {
                    fromKey = null;
                } else {
                    fromKey = new Certificate.CertificateBuilder(certData);
                }
            }
            log.info("MSG.load", " fromKey=" + fromKey);
            if ( fromKey != null) {
                log.info("MSG.load", " fromKey id =" + fromKey.getId());
            }
            int saltSize = bb.readVarInt();
            byte[] salt = bb.readBytes(saltSize);
            log.info("MSG.load", " saltLen=" + saltSize);
            // wipe leaves the array as it is (HexCodec.wipe clears nothing), so decrypt below
            // still gets the salt.
            HexCodec.wipe(salt);
            int innerHdrSize = bb.readVarInt();
            log.info("MSG.load", " innerLen=" + innerHdrSize);
            if ( innerHdrSize > 0 ) {
                this.innerHdr = bb.readBytes(innerHdrSize);
            }
            // As with the salt, wipe leaves innerHdr intact; getInnerHeader returns a copy of it.
            HexCodec.wipe(innerHdr);
            int pos = bb.position();
            // The body runs from pos to the end of the data, minus the 64 byte inner signature
            // and, with an outer header, a further 64 byte outer signature. For example 300 bytes
            // with pos 100 and an outer header give a body of 300 - 100 - 64 - 64 = 72 bytes.
            int msgBodySize = this.pktData.length - pos - 64 /* inner signature */;
            log.info("MSG.load", " bodyLen=" + msgBodySize);
            if (hasOuter) {
                msgBodySize -= 64;
            }
            // The headers and ids are now readable through the partially loaded getters, even
            // though the body stays encrypted.
            partiallyLoaded = true;
            // Without both keys the body is neither decrypted nor checked; a later call to load
            // with a store holding the keys can finish the work.
            if ( toKey == null || fromKey == null) {
                return false;
            }
            // This check comes after the key check, so a packet with no body still returns false
            // when a key is missing.
            if ( msgBodySize <= 0 ) {
                throw new PacketParseException("no body");
            }
            byte[] encoded = bb.readBytes(msgBodySize);
            body = SharedDecrypt.decryptWithAgreement(encoded, salt, fromKey, toKey);
            HexCodec.wipe(encoded);
            HexCodec.wipe(body);
            innerEnd = bb.position();
            byte[] innerSig = bb.readBytes(64);
            if ( this.hasOuter) {
                outerEnd = bb.position();
                // skip the outer signature
                bb.readBytes(64);
            }
            log.info("==== verify ====");
            // The signature covers pktData from innerPos up to innerEnd, the reader's positions
            // where the sender id starts and where the body ends.
            boolean result = fromKey.verify(
                this.pktData, innerPos, innerEnd - innerPos, innerSig, 0);
            // A failed signature still marks the packet fully loaded, but isFullyLoaded then
            // reports false, so body access is refused.
            if ( ! result) {
                log.error("inner part verification failed");
                verificationFailed = true;
            } else {
                log.info("inner part verification succeeded");
            }
            // Reached only after the body has been decrypted and the inner signature checked.
            fullyLoaded = true;
            return true;
        } catch (CertificateException2 e) {
            throw new PacketParseException("crypto exception", e);
        } catch (MalformedVarIntException e) {
            throw new PacketParseException("data format exception", e);
        } catch (TruncatedDataException e) {
            throw new PacketParseException("not enough data", e);
        }
    }


    /**
     * <p> Alternative method to create a new PktMessage, the same as
     * constructing as normal.
     * @param userid the profile passed to the key lookup
     * @param store the store where the keys are looked up
     * @param data the byte data to parse
     * @throws PacketParseException if any errors occur when parsing the data
     */
    public static MessagePacket parse( UserProfileId userid, ConfigStore store, byte[] data) throws PacketParseException {
        return new MessagePacket( userid, store, data);
    }


  /**
   * {@inheritDoc}
   */
    @Override
    public byte[] encode() {
        this.checkFullyLoaded();
        return this.pktData;
    }

    /**
     * Throws unless load finished and the inner signature verified.
     */
    protected  void checkFullyLoaded() {
        if ( ! this.isFullyLoaded() ) {
            throw new RuntimeException( "PktMessage accessed when not fully loaded");
        }
    }

    /**
     * Throws unless load got past the inner header, whatever the key lookup found.
     */
    protected  void checkPartiallyLoaded() {
        if ( ! this.partiallyLoaded ) {
            throw new RuntimeException( "PktMessage accessed when not even partially loaded");
        }
    }

    /**
     * Both flags are needed: fullyLoaded alone is also true after a failed signature check.
     */
    public boolean isFullyLoaded() {
        return fullyLoaded && ! this.verificationFailed;
    }

    /**
     * Gets the CertId corresponding to the sender of the message
     * @return CertId of the sender
     */
    public CertId getFromId() {
        this.checkPartiallyLoaded();
        return this.fromId;
    }
    /**
     * Gets the CertId corresponding to the recipient of the message
     * @return CertId of the recipient
     */
    public CertId getToId() {
        this.checkPartiallyLoaded();
        return this.toId;
    }
    /**
     * Gets the sender of the message
     * @return CertId of the sender of the message
     */
    public CertId getSenderId() {
        this.checkPartiallyLoaded();
        return this.fromId;
    }
    
    /**
     * Returns the object identifying this message
     * @return InMsg identifying the message
     */
    public InMsg getMsgId() {
        this.checkPartiallyLoaded();
        return this.msgId;
    }

    /**
     * Gets the recipient of the message
     * @return CertId of the recipient the message is to be sent to
     */
    public CertId getRecipientId() {
        this.checkPartiallyLoaded();

        return this.toId;
    }

    /**
     * Gets the inner header of the message as a byte[]
     * @return byte[] inner header of the message
     */

    public byte[] getInnerHeader() {
        this.checkPartiallyLoaded();
        return HexCodec.copyOf(this.innerHdr);
    }

    /**
     * Gets the outer header of the message as a byte[]
     * @return byte[] outer header of the message
     */

    public byte[] getOuterHeader() {
        this.checkPartiallyLoaded();
        return HexCodec.copyOf(this.outerHdr);
    }
    /**
     * Gets the body of the message as a byte[]
     * @return byte[] body of the message
     */
    public byte[] getBody() {
        this.checkFullyLoaded();
        return HexCodec.copyOf(this.body);
    }

    /**
     * Like getBody, this refuses a packet that is not fully loaded and verified.
     */
    public SubscriptionRecord parseBody() throws PacketParseException {
        return SubscriptionRecord.parse( this.getBody());
    }

    public SubscriptionRecord parseOuterHeader() throws PacketParseException {
        // Identity comparison: only the shared EMPTY array, meaning no outer header bytes were
        // read, yields an empty record.
        if ( this.outerHdr == EMPTY ) {
            return new SubscriptionRecord();
        }
        return SubscriptionRecord.parse( this.outerHdr);
    }

    public SubscriptionRecord parseInnerHeader() throws PacketParseException {
        return SubscriptionRecord.parse( this.innerHdr);
    }

    /**
     * The records are merged in the order outer header, inner header, body.
     */
    public SubscriptionRecord parseAll() throws PacketParseException {
        return SubscriptionRecord.merge(
                this.parseOuterHeader(),
                this.parseInnerHeader(),
                this.parseBody());
    }

    /**
     * Fails with an Error if any of the three ids is missing, that is when the packet was not
     * parsed that far.
     */
    public String getConcatId(){
        if (fromId == null)  throw new Error( "fromId was null in getConcatId");
        if (toId == null)  throw new Error( "toId was null in getConcatId");
        if (msgId == null)  throw new Error( "gmsgId was null in getConcatId");
        return "<" + fromId + ":" + toId + ":" + msgId + ">";
    }

  /**
   * {@inheritDoc}
   */
    @Override
    public String toString() {
        return describe();
    }

    /** Returns a description of all fields of this packet. */
    public String describe() {
        StringBuilder ret = new StringBuilder();
        ret.append(getClass().getName());
        ret.append(": ");
        ret.append("fromId:");
        if ( fromId == null) {
            ret.append("null");
        } else {
            ret.append(fromId.toString());
        }
        ret.append(", toId:");
        if (toId == null) {
            ret.append("null");
        } else {
            ret.append(toId.toString());
        }
        ret.append(", srvId:");
        if ( srvId == null) {
            ret.append("null");
        } else {
            ret.append(srvId.toString());
        }
        ret.append(", msgId:");
        // msgId is not null checked like the other fields, so describing a packet that failed
        // before reading msgId throws.
        ret.append(msgId.asString());
        ret.append(", hasOuter:");
        ret.append(hasOuter);
        ret.append(", partiallyloaded:");
        ret.append(partiallyLoaded);
        ret.append(", fullyloaded:");
        ret.append(fullyLoaded);
        ret.append(", innerPos:");
        ret.append(innerPos);
        ret.append(", innerEnd:");
        ret.append(innerEnd);
        ret.append(", innerSig:");
        ret.append(innerSig);
        ret.append(", outerPos:");
        ret.append(outerPos);
        ret.append(", outerSig:");
        ret.append(outerSig);
        ret.append(", outerEnd:");
        ret.append(outerEnd);
        ret.append(", verificationFailed:");
        ret.append(verificationFailed);
        ret.append(", pktData:");
        if (pktData == null) {
            ret.append("null");
        } else {
            ret.append("Has " + pktData.length + " bytes");
        }
        ret.append(", outerHdr:");
        if (outerHdr == null) {
            ret.append("null");
        } else {
            ret.append("Has " + outerHdr.length + " bytes");
        }
        ret.append(", innerHdr:");
        if (innerHdr == null) {
            ret.append("null");
        } else {
            ret.append("Has " + innerHdr.length + " bytes");
        }
        ret.append(", body:");
        if (body == null) {
            ret.append("null");
        } else {
            ret.append("Has " + body.length + " bytes");
        }
        ret.append(", toKey:");
        if (toKey == null) {
            ret.append("null");
        } else {
            ret.append(toKey.toString());
        }
        ret.append(", fromKey:");
        if (fromKey == null) {
            ret.append("null");
        } else {
            ret.append(fromKey.toString());
        }
        return ret.toString();
        
    }
}
