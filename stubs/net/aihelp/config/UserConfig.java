// Stand-in for the AIHelp support service's user settings: keeps what it is given.
package net.aihelp.config;

/**
 * Copies the builder's four strings into an immutable value; a setter never called leaves its
 * field null, and build() checks nothing.
 */
public class UserConfig {
    private final String userName;
    private final String userId;
    private final String serverId;
    private final String userTags;

    private UserConfig(Builder builder) {
        userName = builder.userName;
        userId = builder.userId;
        serverId = builder.serverId;
        userTags = builder.userTags;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserTags() {
        return userTags;
    }

    public static class Builder {
        private String userName;
        private String userId;
        private String serverId;
        private String userTags;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
