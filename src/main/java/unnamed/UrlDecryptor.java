/*
 * Decrypts stored endpoint strings with a key read once from StartActivity.cipherKey when the
 * class loads, returning an empty string on failure.
 */
package unnamed;

import android.util.Log;

import com.kiosphoto.frame.cool.eurotruck.ad.StartActivity;

public class UrlDecryptor {
 public static  String key= StartActivity.cipherKey+"";

    public static String decrypt(String encrypted)
    {
        String retDecrypted = "";

        try {
            retDecrypted =CipherUtil.decrypt(key, encrypted);
        }catch (Exception ex){
        ex.printStackTrace();
            Log.e("eror==>",""+ex.getMessage());
        }

        return retDecrypted;
    }

}
