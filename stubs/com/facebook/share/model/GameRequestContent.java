// Stand-in for the Facebook SDK's game request content.
package com.facebook.share.model;

/**
 * Keeps only message and data; the Facebook SDK's also holds recipients and title.
 */
public class GameRequestContent {
    private final String message;
    private final String data;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        data = builder.data;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        private String message;
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
