/*
 * Wraps FingerprintManager for an Activity: it checks for hardware and enrollment, offers a dialog
 * that opens system enrollment, and runs an authentication bound to a cipher from
 * XNKeyStoreManager. When enrollment returns, onActivityResult checks enrollment again and reports
 * onSetSuccess to the listener. On a successful match, the callback either decrypts a fingerprint
 * ID that TeeManager has stored, using the authenticated cipher, or builds a new ID from the
 * account's xuanniaoId when none is stored. The resulting ID goes to onAuthenticationSuccess.
 * Errors and failed matches are only logged.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.encrypt.XNKeyStoreManager;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.comm.utils.MathUtils;
import com.transsion.xuanniao.account.model.data.AccountRes;

import javax.crypto.Cipher;

public class XNFingerprint {
    private Activity activity;
    private XNFingerprintListen listen;
    /**
     * Created once per instance and passed to every authenticate call.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManager fingerprintManager;
    /**
     * Request code for the enrollment screen that showSetNote starts.
     */
    public static final int SET_FINGERPRINT = 101;

    public XNFingerprint(Activity activity) {
        this( activity,null);
    }

    public XNFingerprint(Activity activity,XNFingerprintListen listen) {
        this.activity = activity;
        this.listen = listen;
        cancellationSignal = new CancellationSignal();
    }

   /**
    * Reports whether the device has fingerprint hardware, not whether any finger is enrolled.
    */
   public static boolean hasSystemFeature(Activity activity) {
       return activity.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
   }

   /**
    * Creates fingerprintManager on first use; startAuthenticate calls it when no manager exists yet.
    */
   public boolean hasSetSystemFeature() {
       if(null == fingerprintManager) {
           fingerprintManager = activity.getApplication().getSystemService(FingerprintManager.class);
       }
       return fingerprintManager.hasEnrolledFingerprints();
   }

    public void showSetNote()
    {
        new PromptDialog.Builder(activity,R.style.dialog_soft_input)
                .setTitle(activity.getString(R.string.xn_fingerprint_not_set))
                .setMessage(activity.getString(R.string.xn_fingerprint_set_note))
                .setPositiveButton(activity.getString(R.string.xn_set) ,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system biometric enrollment screen; the result returns
                                // through the activity, which has to forward it to
                                // onActivityResult.
                                Intent intent = new Intent(android.provider.Settings.ACTION_BIOMETRIC_ENROLL);
                                activity.startActivityForResult(intent,SET_FINGERPRINT);
                            }
                        })
                .setNegativeButton(activity.getString(R.string.xn_not_set_pwd) ,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
    }

    /**
     * requestCode is ignored, so any result that is not canceled counts, but an enrolled
     * fingerprint is still required before onSetSuccess is called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("requestCode:"+requestCode + " resultCode:"+resultCode);
        if(resultCode != Activity.RESULT_CANCELED) {
            if(hasSetSystemFeature()) {
                if(listen != null) {
                    listen.onSetSuccess();
                }
            }
        }
    }

    /**
     * Silently does nothing without an enrolled fingerprint. Exceptions are only logged, and
     * listen is not told.
     */
    public void startAuthenticate() {
        try {
            if(fingerprintManager != null || hasSetSystemFeature()) {
                XNKeyStoreManager xnKeyStoreManager = new XNKeyStoreManager(activity);
                // The keystore cipher is wrapped in a CryptoObject so that the same cipher,
                // unlocked by the match, can later decrypt the stored ID.
                fingerprintManager.authenticate(new FingerprintManager.CryptoObject(xnKeyStoreManager.getCipher())
                        ,cancellationSignal, 0, callback, null);
            }
        }catch (Exception e) {
            e.fillInStackTrace();
            LogUtils.d("Fingerprint onAuthenticationError:"+e.getMessage());
        }
    }

   public void cancellationSignal() {
    }

    private FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            try{
                // The cipher returned by the match is used only in the decrypt branch below.
                Cipher cipher = result.getCryptoObject().getCipher();
                String fingerprintId = TeeManager.instance().getFingerprint(activity);
                // When no ID is stored, a new one is generated from the account's xuanniaoId, or
                // from an empty prefix when TeeManager has no account info.
                if(TextUtils.isEmpty(fingerprintId)) {
                    AccountRes data = TeeManager.instance().getAccountInfo(activity);
                    String xuanniaoId = data  == null ? "" :data.xuanniaoId;
                    fingerprintId = generateFingerPrintId(xuanniaoId);
                }
                else {
                    XNKeyStoreManager xnKeyStoreManager = new XNKeyStoreManager(activity);
                    fingerprintId = xnKeyStoreManager.decryptRSA(fingerprintId,cipher);
                }
                if (listen != null ) {
                    listen.onAuthenticationSuccess(fingerprintId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            //匹配成功
        }

        // The error, help and failure callbacks only log, because the listener has no method for
        // them.
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            LogUtils.d("Fingerprint onAuthenticationError:"+errString);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            LogUtils.d("Fingerprint onAuthenticationHelp:"+helpString);
        }

        @Override
        public void onAuthenticationFailed() {
            LogUtils.d("Fingerprint 无法识别");
        }
    };

    /**
     * Concatenates str, a part from MathUtils.makeUpNewData over the current thread's hash code
     * with 3, and MathUtils.randomDigitNumber(7); with an empty str, the ID is only the two
     * generated parts.
     */
    public String generateFingerPrintId(String str) {
       return str +
               MathUtils.makeUpNewData(Thread.currentThread().hashCode()+"",3)+
               MathUtils.randomDigitNumber(7);
    }

    /**
     * onSetSuccess follows a completed enrollment, and onAuthenticationSuccess receives the
     * resolved fingerprint ID.
     */
    public interface XNFingerprintListen{
        void onSetSuccess();

        void onAuthenticationSuccess(String account);
    }
}
