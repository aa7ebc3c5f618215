/*
 * The record-store writer of the save calls: each named store holds one record. Stores stay open
 * until flush closes them, which commits them to the device.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

final class Storage {
	private static Storage instance;
	private final Hashtable open = new Hashtable();

	static Storage instance() {
		if (instance == null) {
			instance = new Storage();
		}
		return instance;
	}

	private RecordStore store(String name) throws Exception {
		RecordStore rs = (RecordStore) open.get(name);
		if (rs == null) {
			rs = RecordStore.openRecordStore(name, true);
			open.put(name, rs);
		}
		return rs;
	}

	final void write(String name, byte[] data) {
		try {
			RecordStore rs = store(name);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception ex) {
			System.err.println("Saving " + name + " failed: " + ex);
		}
	}

	/**
	 * Returns the store's record, or null when it has none.
	 */
	final byte[] read(String name) {
		try {
			RecordStore rs = store(name);
			return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		} catch (Exception ex) {
			System.err.println("Reading " + name + " failed: " + ex);
			return null;
		}
	}

	final void flush() {
		for (Enumeration e = open.elements(); e.hasMoreElements();) {
			try {
				((RecordStore) e.nextElement()).closeRecordStore();
			} catch (Exception ex) {
			}
		}
		open.clear();
	}
}
