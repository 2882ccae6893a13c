// Stand-in for the AIHelp SDK (net.aihelp): the game user that customer service sees.
package net.aihelp.config;

public final class UserConfig {
    private final String userId;
    private final String userName;
    private final String serverId;
    private final String userTags;
    private final String customData;

    private UserConfig(Builder builder) {
        userId = builder.userId;
        userName = builder.userName;
        serverId = builder.serverId;
        userTags = builder.userTags;
        customData = builder.customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserTags() {
        return userTags;
    }

    public String getCustomData() {
        return customData;
    }

    public static final class Builder {
        private String userId;
        private String userName;
        private String serverId;
        private String userTags;
        private String customData;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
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

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
