/*
 * Abstract base for packet records, whose static decode turns raw bytes into the matching concrete
 * packet type.
 */
package unnamed;

public abstract class Packet extends Record
{

    /**
     * Dispatches on the varint id decoded from bytes and hands each parser the full array. An
     * unknown id returns null instead of throwing, so callers must check. Only message packets and
     * delivery reports use userid and store.
     */
    public static Packet decode(UserProfileId userid, ConfigStore store, byte[] bytes) throws PacketParseException
    {
        // Each id maps to exactly one branch, so the order of the checks does not change the
        // result; a new packet type needs its own branch here or it decodes to null.
        long pktId = PacketIds.decodeVarint64(bytes);
        if (pktId == 5L)
        {
            return PingPacket.parse(bytes);
        }
        else if (pktId == 1L)
        {
            return ServerInfoPacket.parse(bytes);
        }
        else if (pktId == 10L)
        {
            return SignupRequest.parse(bytes);
        }
        else if (pktId == 11L)
        {
            return SignupAppResponse.parse(bytes);
        }
        else if (pktId == 12L)
        {
            return SignupApiRequest.parse(bytes);
        }
        else if (pktId == 13L)
        {
            return SignupApiResponse.parse(bytes);
        }
        else if (pktId == 14L)
        {
            return SignupCancelRequest.parse(bytes);
        }
        else if (pktId == 15L)
        {
            return SignupAppConfirmResponse.parse(bytes);
        }
        else if (pktId == 16L)
        {
            return SignupApiConfirmRequest.parse(bytes);
        }
        else if (pktId == 17L)
        {
            return SignupApiConfirmResponse.parse(bytes);
        }
        else if (pktId == 7L)
        {
            return StatusResponse.parse(bytes);
        }
        else if (pktId == 9L)
        {
            return SimpleResponse.parse(bytes);
        }
        else if (pktId == 35L)
        {
            return TimedPacket.parse(bytes);
        }
        else if (pktId == 33L)
        {
            return GetCertPhoneResponse.parse(bytes);
        }
        else if (pktId == 38L)
        {
            return DeliveryPacket.parse(bytes);
        }
        else if (pktId == 39L)
        {
            return PresencePacket.parse(bytes);
        }
        else if (pktId == 69L)
        {
            return SendMessageResponse.parse(bytes);
        }
        else if (pktId == 64L)
        {
            return MessagePacket.parse(userid, store, bytes);
        }
        else if (pktId == 66L)
        {
            // Delivery reports are built through fromBytes rather than a parse method, with the
            // same user id and store as messages.
            return DeliveryReport.fromBytes(userid, store, bytes);
        }
        else if (pktId == 67L)
        {
            // CounterRecord has no dedicated parser and goes through the generic Record.parse with
            // its class; returning it as a Packet requires CounterRecord to be a Packet subtype.
            return parse(CounterRecord.class, bytes);
        }
        else if (pktId == 45L)
        {
            return VerifyResponse.parse(bytes);
        }
        else if (pktId == 132L)
        {
            // Ids 132 and 133 exceed 127, so under varint encoding they take two bytes at the
            // start of the array; decodeVarint64 returns them as one value.
            return RegisterFcmRequest.parse(bytes);
        }
        else if (pktId == 133L)
        {
            return AckOnlyResponse.parse(bytes);
        }

        return null;
    }

}
