/*
 * Record with a timestamp, owner name, unsigned sequence number, short flags and one nested
 * SubCertEntry, under tags 1 to 5 of a schema with version 62. parse reads a record from bytes.
 * merge combines three versions into a new record, taking each field from a fixed order of
 * sources.
 */
package unnamed;

import java.util.Date;

/**
 * A SubscriptionRecord contains information about a subscription.
 */
public final class SubscriptionRecord extends Record {
    static SubscriptionRecordSchema schema = new SubscriptionRecordSchema();
    public final BaseField.DateField timestamp;
    public final BaseField.StringField ownerName;
    public final BaseField.UnsignedIntField sequence;
    public final BaseField.ShortField flags;
    public final BaseField.ObjectField<SubCertEntry> entries;

    public SubscriptionRecord() {
        setHeader(schema);
        this.timestamp = schema.timestampField.createField(this);
        this.ownerName = schema.ownerNameField.createField(this);
        this.sequence = schema.sequenceField.createField(this);
        this.flags = schema.flagsField.createField(this);
        this.entries = schema.entriesField.createField(this);
    }

    public static SubscriptionRecord parse(byte[] data)
        throws PacketParseException {
        return parse(SubscriptionRecord.class, data);
    }

    /**
     * Merge three versions of a subrecord
     */
    public static SubscriptionRecord merge(SubscriptionRecord merged,
                                           SubscriptionRecord earliest,
                                           SubscriptionRecord latest) {
        // Any of the three arguments may be null. The result is always a new record, and its
        // ownerName and flags are left unset.
        SubscriptionRecord newrec = new SubscriptionRecord();

        // A fresh entry is always attached, so a label can be set below even when no input has
        // one.
        newrec.entries.setValue(new SubCertEntry());

        // The label comes from latest, then earliest, then the empty string; merged is never
        // consulted for it.
        if (latest != null
            && latest.entries.hasValue()
            && latest.entries.getValue().label.hasValue()) {
            newrec.entries.getValue().label.setString
                (latest.entries.getValue().label.getValue());
        } else if (earliest != null
                   && earliest.entries.hasValue()
                   && earliest.entries.getValue().label.hasValue()) {
            newrec.entries.getValue().label.setString
                (earliest.entries.getValue().label.getValue());
        } else {
            newrec.entries.getValue().label.setString("");
        }

        // The sequence comes from merged, then earliest, then 0; latest is never consulted. For
        // example, merged null, earliest with sequence 5 and latest with sequence 9 give 5.
        if (merged != null
            && merged.sequence.hasValue()) {
            newrec.sequence.setValue(merged.sequence.getValue());
        } else if (earliest != null
                   && earliest.sequence.hasValue()) {
            newrec.sequence.setValue(earliest.sequence.getValue());
        } else {
            newrec.sequence.setValue(0L);
        }

        // The timestamp follows the same order as the sequence and falls back to the current time
        // when neither merged nor earliest has one.
        if (merged != null
            && merged.timestamp.hasValue()) {
            newrec.timestamp.setValue(merged.timestamp.getValue());
        } else if (earliest != null
                   && earliest.timestamp.hasValue()) {
            newrec.timestamp.setValue(earliest.timestamp.getValue());
        } else {
            newrec.timestamp.setValue(new Date());
        }

        return newrec;
    }

    static class SubscriptionRecordSchema extends Record.Schema {
        public final Tag.DateTag timestampField =
            new Tag.DateTag(this, FieldType.DATE, 1);
        public final Tag.StringTag ownerNameField =
            new Tag.StringTag(this, FieldType.STRING, 2);
        public final Tag.UnsignedIntTag sequenceField =
            new Tag.UnsignedIntTag(this, FieldType.UINT, 3);
        public final Tag.ShortTag flagsField =
            new Tag.ShortTag(this, FieldType.SHORT, 4);
        public final Tag.ObjectTag<SubCertEntry> entriesField =
            new Tag.ObjectTag<SubCertEntry>(this, FieldType.OBJECT, 5,
                                            SubCertEntry.class);

        SubscriptionRecordSchema() {
            super.version = 62;
        }
    }
}
