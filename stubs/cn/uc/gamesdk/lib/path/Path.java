package cn.uc.gamesdk.lib.path;

/** Stand-in for the host SDK's path builder. */
public class Path {
    private final StringBuilder path;

    public Path(String root) {
        path = new StringBuilder(String.valueOf(root));
    }

    public Path slash(String segment) {
        path.append('/').append(segment);
        return this;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
