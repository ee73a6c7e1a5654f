package tech.palm.lib.user;

/** Stand-in for the host's user-info store: keeps the address in memory. */
public class UserInfoImpl {
    private static final UserInfoImpl INSTANCE = new UserInfoImpl();
    private String address;

    public static UserInfoImpl getInstance() {
        return INSTANCE;
    }

    public String getAddress() {
        return address;
    }

    public void saveAddress(String address) {
        this.address = address;
    }
}
