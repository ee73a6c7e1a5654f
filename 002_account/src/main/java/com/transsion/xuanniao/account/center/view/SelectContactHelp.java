/*
 * Lets a host activity pick a contact and receive its name, phone number and email through the
 * Result callback. The host calls checkPermission: if it returns true the host calls goContact
 * itself; if false, a READ_CONTACTS request is shown. The host must forward
 * onRequestPermissionsResult and onActivityResult here. A grant leads to goContact and the contact
 * picker; the picked row is then read, the email is looked up by contact id, and Result is called.
 * A denial or cancel instead shows a dialog leading to the app's system settings page.
 */
package com.transsion.xuanniao.account.center.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.utils.OSUtils;

import java.util.List;

public class SelectContactHelp {
    /**
     * These codes arrive through the host's forwarded callbacks, so they must differ from any
     * request code the host uses itself.
     */
    private int reqContact = 5002;
    private int reqPermissions = 5001;
    private Result result;
    private Activity context;

    public SelectContactHelp(Activity context, Result result) {
        this.context = context;
        this.result = result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == reqContact) {
            // A null data intent, for example a cancelled pick, is ignored; resultCode is not
            // checked.
            if (data != null) {
                selectContactResult(data);
            }
        }
    }

    public boolean checkPermission() {
        String perm[] = new String[1];
        perm[0] = Manifest.permission.READ_CONTACTS;
        // Returns true only when the permission is already held. False means a request was just
        // made, and its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), perm[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getContext(),
                    perm,
                    reqPermissions);
            return false;
        } else {
            return true;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == reqPermissions) {
            // An empty result array means the request was interrupted rather than answered.
            if (grantResults.length == 0) {// 权限获取取消了
                permissionsSetNote();
            } else if (hasDeniedPermission(grantResults)) {// 权限被拒绝了
                permissionsSetNote();
            } else {// 权限获取成功了
                goContact();
            }
        }
    }

    public void goContact() {
        // Picking from phone data rows makes the returned URI point at a single phone-number row
        // of a contact.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // If no activity can handle the pick, nothing starts and Result is never called.
        if (isAvailable(i, getContext())) {
            getContext().startActivityForResult(i, reqContact);
        }
    }

    private boolean hasDeniedPermission(int[] grantResults) {
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private void permissionsSetNote() {
        new PromptDialog.Builder(getContext(), R.style.dialog_soft_input)
                .setMessage(getContext().getString(R.string.xn_authorization_note))
                .setPositiveButton(getContext().getString(R.string.xn_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = OSUtils.getAppDetailSettingIntent(getContext());
                        getContext().startActivity(intent);
                    }
                }).setNegativeButton(getContext().getString(R.string.xn_cancel), null)
                .show();
    }

    @SuppressLint("all")
    private void selectContactResult(Intent data) {
        //处理返回的data,获取选择的联系人信息
        Uri uri = data.getData();
        Cursor cursor = null;
        try {
            ContentResolver cr = getContext().getContentResolver();
            // Only the first row is read. With a null cursor, no rows or any exception, Result is
            // not called and the cursor is still closed in finally.
            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            cursor.moveToNext();
            int columnId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            String contactId = cursor.getString(columnId);
            int columnName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String name = cursor.getString(columnName);
            int columnPhone = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String phone = cursor.getString(columnPhone);
            if (result != null) {
                // The email comes from a separate query on the Email table by the contact id of
                // the picked row.
                result.onResult(name, phone, getEmailFromContactId(contactId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @SuppressLint("all")
    private String getPhoneFromContactId(String contactId) {
        // Returns the number from the first phone row of the contact, or an empty string when the
        // query gives no cursor or no rows.
        Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);
        if (cursor == null) {
            return "";
        }
        try {
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToNext();
            int columnPhone = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            return cursor.getString(columnPhone);
        } finally {
            cursor.close();
        }
    }

    @SuppressLint("all")
    private String getEmailFromContactId(String contactId) {
        // Only the first email row is used. A contact without email, or a null cursor, gives an
        // empty string.
        Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);
        if (cursor == null) {
            return "";
        }
        try {
            if (cursor.getCount() == 0) {
                return "";
            }
            cursor.moveToNext();
            int columnEmail = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
            return cursor.getString(columnEmail);
        } finally {
            cursor.close();
        }
    }

    public interface Result {
        void onResult(String name, String phone, String email);
    }

    public Activity getContext() {
        return context;
    }

    private boolean isAvailable(Intent intent, Context context) {
        // Returns true when at least one activity resolves the intent.
        final PackageManager manager = context.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        if (list.size() <= 0) {
            return false;
        }
        return true;
    }
}
