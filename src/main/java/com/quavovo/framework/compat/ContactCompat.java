/*
 * Adds or updates a phone contact by display name through the contacts content provider.
 * addContact first looks the name up with hasContacts. When a contact with that exact display name
 * exists, its stored number is compared with the new one and, if different, rewritten by a
 * single-operation batch update. Otherwise a new raw contact is inserted with a given-name row and
 * a work phone row. Numbers read back are stripped of dashes and spaces, and the update selection
 * strips the same characters in SQL, so both sides compare in one form.
 */
package com.quavovo.framework.compat;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 涉及通讯录的相关接口
 */
public class ContactCompat {

    /**
     * True only when READ_CONTACTS is granted to the application context; isWrite does the same
     * check for WRITE_CONTACTS.
     */
    public static final boolean isRead(){
        int permissionCheck = ContextCompat.checkSelfPermission(Lite.getContext(), Manifest.permission.READ_CONTACTS);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    public static final boolean isWrite(){
        int permissionCheck = ContextCompat.checkSelfPermission(Lite.getContext(), Manifest.permission.WRITE_CONTACTS);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 查询通讯录中是否包含该联系人
     * @param context 上下文
     * @param name 姓名
     * @return 联系人信息（id、rawContactId、phone），未找到时为空
     */
    private static Map<String,String> hasContacts(Context context,String name){
        Map<String,String> result = new HashMap<String,String>();
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        // Matches the display name exactly; if several contacts share it, only the first row is
        // used below.
        cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                projection,
                ContactsContract.Contacts.DISPLAY_NAME+"=?",
                new String[]{name},
                null);
        if(cursor==null||cursor.getCount()<=0){
            return result;
        }
        cursor.moveToFirst();
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        result.put("id",id);
        // The raw-contact lookup uses the contact id as the raw contact _ID, and rawContactId is
        // put only when a row comes back.
        Cursor rawContactCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,null,ContactsContract.RawContacts._ID+"=?",new String[]{id},null);
        if(rawContactCursor.moveToFirst()){
            String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
            result.put("rawContactId",rawContactId);
        }
        if(rawContactCursor!=null&&!rawContactCursor.isClosed()){
            rawContactCursor.close();
        }
        Cursor numberCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                null,
                null);
        while (numberCursor.moveToNext()) {
            String phoneNumber = numberCursor.getString(
                    numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Stripping '-' and ' ' turns 12-34 56 into 123456, the same form that
            // updateContactNumber's REPLACE selection compares against.
            phoneNumber = phoneNumber.replace("-", "");
            phoneNumber = phoneNumber.replace(" ", "");
            // Each row overwrites the key, so when the contact has several numbers, the last one
            // read is kept.
            result.put("phone", phoneNumber);
            L.i("ContactCompat", "query->", name, " ", phoneNumber);
        }
        if(numberCursor!=null&&!numberCursor.isClosed()){
            numberCursor.close();
        }
        if(cursor!=null&&!cursor.isClosed()){
            cursor.close();
        }
        return result;
    }

    /**
     * 添加单条联系人信息
     */
    public static void addContact(Context context, String name, String phoneNum) {
        L.i("ContactCompat", "+++");
        // Gets an empty map when no contact matches, otherwise the id and, when found, the
        // normalized phone number.
        Map<String,String> result = hasContacts(context, name);
        L.i("ContactCompat", "addContact->", name, " ", phoneNum);
        L.i("ContactCompat", "Contact->Result=", result.toString());
        // A non-empty map means the name was found. If that contact has no phone row, number is
        // null and differs from any non-null phoneNum, so update runs with a null original number.
        if (result.size()>0) {
            String number = result.get("phone");
            String id = result.get("id");
            if(!TextUtils.equals(number, phoneNum)){
                update(context, name, number, phoneNum, id);
            }
            L.i("ContactCompat", "---");
            return;
        }
        ContentValues values = new ContentValues();
        long rawContactId;
        // Inserting empty ContentValues creates a raw contact with no account fields set. Its new
        // id, parsed from the returned URI, links the data rows below.
        rawContactId = ContentUris.parseId(context.getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, values));
        L.i("ContactCompat", "add NewContact->", name, " ", phoneNum, ",rawContactId=", rawContactId);
        values.clear();

        //add NAME
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // The whole name is stored as GIVEN_NAME.
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();

        //add PHONE
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNum);
        // The phone row is always stored with TYPE_WORK.
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        L.i("ContactCompat", "---");
    }

    /**
     * 更新指定的联系人
     * @param context 上下文
     * @param name 姓名
     * @param originPhoneNum 原电话号码
     * @param phoneNum 新电话号码
     * @param contactId 联系人编号
     */
    private static void update(Context context, String name, String originPhoneNum, String phoneNum, String contactId) {
        // The name is used only for logging; the change itself is keyed by contactId and the
        // original number.
        L.i("ContactCompat", "update->+++ ", name, " , ", phoneNum, " , ", contactId);
        updateContactNumber(context, contactId, originPhoneNum, phoneNum);
        L.i("ContactCompat", "update->---");
    }

    /**
     * 更新指定原号码的电话信息
     */
    private static void updateContactNumber(Context context, String contactId, String originNumber, String newNumber) {
        // Updates every phone row of the contact whose number, with dashes and spaces removed,
        // equals originNumber. A null originNumber is matched as the empty string.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        //update number
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + "=? AND "
                        + ContactsContract.Data.MIMETYPE + "=? AND REPLACE(REPLACE("
                        + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-',''),' ','')=?"
                        , new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                originNumber == null ? "" : originNumber})
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newNumber)
                .build());

        // Provider failures are printed and not rethrown, so callers get no sign that nothing was
        // updated.
        try {
            context.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
