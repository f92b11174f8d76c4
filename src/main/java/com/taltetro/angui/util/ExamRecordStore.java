package com.taltetro.angui.util;

import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.model.tiku.ExamRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The exam records of one owner in a preferences file: the list of record names, and each record
 * serialized under its name. Records read or saved are kept in memory until clearRecord.
 * getInstance hands back one store per name, so screens share its list; a store is made anew when
 * the preferences object it is given is not the one it reads.
 */
public class ExamRecordStore {
	private final SharedPreferences prefs;
	private final String listKey;
	private final ArrayList<String> records;
	private final HashMap<String, ExamRecord> loaded = new HashMap<>();
	private static final HashMap<String, ExamRecordStore> stores = new HashMap<>();

	private ExamRecordStore(String name, SharedPreferences prefs) {
		this.prefs = prefs;
		this.listKey = name + "_records";
		String json = prefs.getString(listKey, null);
		records = json == null ? new ArrayList<String>() : new ArrayList<>(JSON.parseArray(json, String.class));
	}

	public static synchronized ExamRecordStore getInstance(String name, SharedPreferences prefs) {
		ExamRecordStore store = stores.get(name);
		if (store == null || store.prefs != prefs) {
			store = new ExamRecordStore(name, prefs);
			stores.put(name, store);
		}
		return store;
	}

	/**
	 * The store's own list, oldest first; removeRecord removes from it.
	 */
	public ArrayList<String> getRecords() {
		return records;
	}

	public boolean saveRecord(String recordName, ExamRecord record) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(record);
			out.close();
			if (!records.contains(recordName)) {
				records.add(recordName);
			}
			boolean saved = prefs.edit()
					.putString(recordName, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
					.putString(listKey, JSON.toJSONString(records))
					.commit();
			if (saved) {
				loaded.put(recordName, record);
			}
			return saved;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when no record of that name is stored or it cannot be read.
	 */
	public ExamRecord getRecord(String recordName) {
		if (loaded.containsKey(recordName)) {
			return loaded.get(recordName);
		}
		String data = prefs.getString(recordName, null);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
			ExamRecord record = (ExamRecord) in.readObject();
			in.close();
			loaded.put(recordName, record);
			return record;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Frees the copy kept in memory; the stored record stays.
	 */
	public void clearRecord(String recordName) {
		loaded.remove(recordName);
	}

	public void removeRecord(String recordName) {
		records.remove(recordName);
		loaded.remove(recordName);
		prefs.edit().remove(recordName).putString(listKey, JSON.toJSONString(records)).apply();
	}
}
