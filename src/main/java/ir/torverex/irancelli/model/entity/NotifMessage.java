/*
 * Describes a notification message as an immutable set of text fields plus a type, created through
 * the nested Builder. Callers chain the Builder's setters and call build(), which copies every
 * field into the message. Only seq can change afterwards, through setSeq.
 */
package ir.torverex.irancelli.model.entity;

public class NotifMessage {
    /**
     * seq is the only non-final field, so it can be reassigned after building while every other
     * field stays fixed.
     */
    private int seq;
    private final String title;
    private final String body;
    private final MessageType type;
    private final String uri;
    private final String actionBtnCaption;
    private final String date;

    private NotifMessage(Builder builder) {
        this.seq = builder.seq;
        this.title = builder.title;
        this.body = builder.body;
        this.type = builder.type;
        this.uri = builder.uri;
        this.actionBtnCaption = builder.actionBtnCaption;
        this.date = builder.date;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public MessageType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getActionBtnCaption() {
        return actionBtnCaption;
    }

    public String getDate() {
        return date;
    }

    public enum MessageType {
        MSG, AD_URL, BAZAR_URL
    }

    /**
     * Fields left unset stay null, or 0 for seq, since build() copies them as they are without
     * validation.
     */
    public static class Builder {
        private int seq;
        private String title;
        private String body;
        private MessageType type;
        private String uri;
        private String actionBtnCaption;
        private String date;

        public Builder() {
        }

        public Builder setSeq(int seq) {
            this.seq = seq;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setType(MessageType type) {
            this.type = type;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setActionBtnCaption(String actionBtnCaption) {
            this.actionBtnCaption = actionBtnCaption;
            return this;
        }

        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        /**
         * Each call builds a new message from the Builder's current values, so one Builder can
         * produce several messages.
         */
        public NotifMessage build() {
            return new NotifMessage(this);
        }
    }
}
