import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// record store and resource line helpers
public class RecordStorage {

	// name of recordstore
	public static String recordName = "XJOYS";

	// saves current trial flag to recordstore
	public static void saveTrialFlag() {
		// Only the first byte is read back. 0x00 marks a trial, which is what loadTrialFlag
		// expects.
		byte[] data = new byte[10];
		data[0] = (byte) (ActivationManager.tryVersion ? 0x00 : 0x01);
		writeRecord(recordName, data);
	}

	// loads trial flag from recordstore
	public static boolean loadTrialFlag() {
		// load trial flag record from store
		byte[] data = readRecord(recordName);
		// A missing store or record leaves tryVersion unchanged.
		if (data != null) {
			ActivationManager.tryVersion = (data[0] == 0x00);
		}
		// return result
		return ActivationManager.tryVersion;
	}

	// writes a recordstore-record with name 'name' and data 'data' to rms
	public static void writeRecord(String name, byte[] data) {
		RecordStore store = null;

		try {
			// open/create record store
			store = RecordStore.openRecordStore(name, true);

			// force at least one record in the store
			if (store.getNumRecords() < 1) {
				// Record IDs start at 1, so an empty record makes ID 1 exist for setRecord.
				store.addRecord(null, 0, 0);
			}

			// write data record (always index 1)
			store.setRecord(1, data, 0, data.length);

		} catch (RecordStoreException e) {
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}
	}

	// reads a recordstore-record with name 'name' from rms
	public static byte[] readRecord(String name) {
		RecordStore store = null;

		try {
			// open record store
			store = RecordStore.openRecordStore(name, false);

			// check for record
			if (store != null && store.getNumRecords() >= 1) {
				// read & return data record (always index 1)
				return (store.getRecord(1));
			}
			else {
				return (null);
			}
		} catch (RecordStoreException e) {
			return (null);
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}
	}

	// reads a line from an inputstream and decodes it as UTF
	public static String readLine(InputStream is) throws IOException {
		// check reading possible
		if (is != null) {
			// A null stream or a read error yields "x" instead of a line.
			try {
				// create vars
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				int data = 0;

				// read bytes till line break
				while ((data = is.read()) != -1 && data != 10) {
					// add read byte to buffer (skip carriage returns)
					if (data != 13) {
						bs.write(data);
					}
				}

				// close data array
				bs.close();

				byte[] buffer = bs.toByteArray();
				String retval = null;

				// Returns null at end of stream with no bytes, and "" for an empty line.
				if (buffer.length > 0) {
					// decode utf data
					retval = decodeUtf(buffer);
				} // result is an empty string for an empty line before the end of the stream
				else if (data != -1) {
					retval = "";
				}

				// result
				return (retval);
			} catch (Exception ex) {
			}
		}

		// result
		return ("x");
	}

	// decodes UTF bytes by prefixing them with their length
	public static String decodeUtf(byte[] data) {
		// check anything given
		if (data != null) {
			try {
				// create vars
				int length = data.length;
				// readUTF needs a two-byte big-endian length first. Above 65535 bytes the high
				// bits are lost, so 70000 gives 4464 and only that many bytes are decoded.
				// Malformed bytes return null.
				byte[] prefixed = new byte[length + 2];

				// add utf prefix
				prefixed[0] = (byte) (length >>> 8);
				prefixed[1] = (byte) length;

				// copy data
				System.arraycopy(data, 0, prefixed, 2, length);

				// decode data
				return (new DataInputStream(new ByteArrayInputStream(prefixed)).readUTF());
			} catch (Exception ex) {
			}
		}

		// result
		return (null);
	}
}
