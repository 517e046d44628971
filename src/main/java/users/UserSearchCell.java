package users;

/**
 * One user offered as a mention: the name to insert, the avatar and the user's app link, whose
 * last path segment is the user id.
 */
public class UserSearchCell {
    private final String name;
    private final String avatarUrl;
    private final String url;

    public UserSearchCell(String name, String avatarUrl, String url) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUrl() {
        return url;
    }
}
