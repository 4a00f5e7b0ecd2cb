/*
 * Collects the packets held back for one sender and timestamps each addition, so the holder can
 * drop the entry once nothing has arrived for a while.
 */
package unnamed;

import java.util.ArrayList;

/**
 * An entry for the map. Holds the packets queued for one sender's certificate.
 */
public class CertReconcilerInboundWaitEntry
{

    private final static TagLogger LOG = new TagLogger("CertReconcilerInboundWaitEntry");
    private volatile long lastTouchedMillis;
    private ArrayList<Packet> pending = new ArrayList<Packet>();

    public CertReconcilerInboundWaitEntry()
    {
        touch();
    }

    public void addMessage(MessagePacket message)
    {
        pending.add(message);
        touch();
    }

    public void addDeliveryReport(DeliveryReport dr)
    {
        pending.add(dr);
        touch();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Packet> getPending()
    {
        return pending;
    }

    private void touch()
    {
        lastTouchedMillis = System.currentTimeMillis();
    }

    public boolean isExpired()
    {
        long diff = System.currentTimeMillis() - lastTouchedMillis;
        // The entry expires once more than keepAliveInterval (300000 ms) has passed since the last
        // add: 300001 ms is expired, 300000 is not.
        if (diff > Strings.keepAliveInterval)
        {
            return true;
        }

        return false;
    }

}
