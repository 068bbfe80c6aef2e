package unnamed;

/**
 * Stand-in for the maker's CipherUtil: it decodes nothing. It hands each encrypted URL, as its
 * path, to the server that the system property server.url names, and throws when that property
 * is unset, as a failed decryption would.
 */
public class CipherUtil {
    public static String decrypt(String key, String encrypted) throws Exception {
        String server=System.getProperty("server.url");
        if(server==null)
        {
            throw new Exception("server.url is not set");
        }
        return server+encrypted;
    }
}
