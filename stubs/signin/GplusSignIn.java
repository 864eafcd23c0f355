// Stand-in for the Google+ sign-in of the older drawer screen: no sign-in service is part of this
// build, so the signed-in person is always this one test account.
package signin;

public class GplusSignIn {

    public static String displayName = "Test Reader";
    public static String profileImageUrl = "https://profiles.example/test-reader.png";
    public static String id = "100000000000000000001";
    public static String gender = "unknown";
    public static String email = "test.reader@mail.example";
}
