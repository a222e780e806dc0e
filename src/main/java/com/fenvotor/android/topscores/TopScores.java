/*
 * Keeps a fixed-length local high-score table in app storage and fetches or submits online
 * rankings over HTTP. The constructor loads saved credentials, and setDefaultRecord then loads the
 * local table, falling back to a generated default table when the file is absent or unreadable.
 * saveRecord(int) checks isRecord, asks the player for a name in a dialog, inserts the entry in
 * ranked position and rewrites the file. Online results arrive asynchronously through Handler
 * callbacks that rebuild ts_online in place. The order field decides whether higher or lower
 * scores rank first, and max_length caps the table when reading and writing.
 */
package com.fenvotor.android.topscores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.fenvotor.android.internet.HttpConnection;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Vector;

public class TopScores
{

	/**
	 * Mode selectors for getRecords: LOCAL returns ts_local, and any other value returns
	 * ts_online.
	 */
	public static final byte LOCAL = 0;
	public static final byte ONLINE = 1;

	/**
	 * With ORDER_ASC a higher score outranks a lower one; with ORDER_DESC a lower score wins, as
	 * compared in isRecord and saveRecord.
	 */
	public static final byte ORDER_ASC = 0;
	public static final byte ORDER_DESC = 1;

	String default_name;

	/**
	 * default_max and default_min bound the evenly spaced scores that resetLocalRecords generates.
	 */
	int default_score, default_max, default_min;

	short max_length;

	byte order;

	/**
	 * When true, the next loadLocalRecords ignores the file, regenerates defaults and then clears
	 * the flag.
	 */
	boolean removeOld = false;

	Vector<Record> ts_local;
	Vector<Record> ts_online;

	/**
	 * These persist in config.bin; last_registered is also appended to topscores.bin and prefills
	 * the name dialog.
	 */
	public String online_user, online_pass, last_registered;

	Context context;

	public TopScores(Context context)
	{
		this.context = context;
		ts_local = new Vector<Record>();
		ts_online = new Vector<Record>();
		// The local table is only loaded later, by setDefaultRecord.
		max_length = 10;
		loadOptions();
	}

	public void setOrder(int order)
	{
		this.order = (byte) order;
	}

	public void setMaxLength(int len)
	{
		max_length = (short) len;
	}

	public void setDefaultRecord(String name, int score, int score_max, int score_min)
	{
		default_name = name;
		default_score = score;
		default_max = score_max;
		default_min = score_min;
		// Loading must follow storing the defaults, since a missing file triggers
		// resetLocalRecords, which builds names and scores from them.
		loadLocalRecords();
	}

	public void saveLocalRecords()
	{
		try
		{
			FileOutputStream fos = context.openFileOutput("topscores.bin", Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			// Only the first max_length entries are written; for example, 12 records with
			// max_length 10 store 10.
			int len = ts_local.size();
			if (len > max_length)
				len = max_length;

			dos.writeShort(len);

			for (int i = 0; i < len; i++)
			{
				Record rec = ts_local.elementAt(i);
				// length prefix is the encoded byte count, matching the UTF-8 read in loadLocalRecords
				byte[] nameBytes = rec.name.getBytes("UTF-8");
				// The byte count goes out as a single byte; saveRecord trims names to 20
				// characters before they reach this point.
				dos.writeByte(nameBytes.length);
				dos.write(nameBytes);
				dos.writeInt(rec.score);
			}

			// On load, this optional trailing name is detected by bytes remaining after the
			// records.
			if (last_registered != null)
			{
				byte[] lastBytes = last_registered.getBytes("UTF-8");
				dos.writeByte(lastBytes.length);
				dos.write(lastBytes);
			}

			fos.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public Vector<Record> getRecords(int mode)
	{
		return (mode == LOCAL ? ts_local : ts_online);
	}

	public void loadLocalRecords()
	{
		try
		{
			if (!removeOld)
			{
				FileInputStream fis = context.openFileInput("topscores.bin");
				DataInputStream dis = new DataInputStream(fis);

				// The header holds the record count; entries past max_length are still consumed so
				// the stream reaches the trailing name.
				int recs = dis.readShort();

				// The table is cleared only after the file opened and its header was read, so a
				// missing file leaves rebuilding to resetLocalRecords in the catch.
				ts_local.removeAllElements();

				for (int i = 0; i < recs; i++)
				{
					if (i < max_length)
					{
						Record rec = new Record();
						int len = dis.readByte();
						byte[] b = new byte[len];
						dis.read(b);

						rec.name = new String(b, "UTF-8");
						System.out.println("NAME:" + rec.name);

						rec.score = dis.readInt();

						ts_local.add(rec);
					} else
					{
						// skip records beyond the maximum length
						int len = dis.readByte();
						byte[] b = new byte[len];
						dis.read(b);
						dis.readInt();
					}
				}// for

				// Pads a short file with copies of the default record up to max_length; for
				// example, 7 stored records and max_length 10 add 3 defaults.
				if (default_name != null)
					for (int i = recs; i < max_length; i++)
					{
						Record rec = new Record();
						rec.name = default_name;
						rec.score = default_score;
						ts_local.add(rec);
					}

				// Any bytes left after the records are taken as the last registered name.
				if (dis.available() > 0)
				{
					int len = dis.readByte();
					byte[] b = new byte[len];
					dis.read(b);
					last_registered = new String(b);
				}

				dis.close();
			} else
			{
				removeOld = false;
				resetLocalRecords();
			}
		} catch (Exception e)
		{
			// Any read failure, including a missing file, rebuilds and saves the default table.
			resetLocalRecords();
		}
	}

	public void resetLocalRecords()
	{
		int top = default_max;

		// Scores step down linearly from default_max; for example, max 1000, min 100 and length 10
		// give inc 100 and scores 1000 down to 100. Integer division can leave the last score
		// above default_min, and max_length must exceed 1.
		int inc = (default_max - default_min) / (max_length - 1);

		ts_local.removeAllElements();

		for (int i = 1; i <= max_length; i++)
		{
			Record rec = new Record();
			// Each name is the default name followed by its 1-based rank.
			rec.name = default_name + i;
			rec.score = top;
			System.out.println("reset NAME:" + rec.name);
			ts_local.add(rec);
			top -= inc;
		} // for

		saveLocalRecords();
	}

	public void loadOnlineRecords()
	{
		try
		{
			// A Handler created this way runs on the creating thread's looper, so ts_online is
			// rebuilt there when HttpConnection posts its result.
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message message)
				{
					switch (message.what)
					{
						// success: the response stream is in message.obj
						case HttpConnection.DID_SUCCEED:
							try
							{
								DataInputStream dis = new DataInputStream((InputStream) (message.obj));
								ts_online.removeAllElements();

								// The response body is a short count, then for each entry a name
								// read by Util.readUTF8String and a short score.
								int len = dis.readShort();

								for (int i = 0; i < len; i++)
								{
									Record rec = new Record();
									rec.name = Util.readUTF8String(dis);
									rec.score = dis.readShort();
									ts_online.addElement(rec);
								} // for

								dis.close();
							} catch (Exception e)
							{
								e.printStackTrace();
								// A malformed response leaves the online list empty rather than
								// partly filled.
								ts_online.removeAllElements();
							}
							break;

						// error: the exception is in message.obj
						case HttpConnection.DID_ERROR:
							Exception e = (Exception) (message.obj);
							e.printStackTrace();
							ts_online.removeAllElements();
							break;
					} // switch
				}// handleMessage
			}; // Handler

			HttpConnection c = new HttpConnection(handler);
			String args = "n=500&game_id=1";
			c.post("http://www.highscores.example/scores/getscores.php", args);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public boolean isRecord(int score)
	{
		boolean ret = false;

		// Scans from the lowest-ranked entry upward; a score beating any entry qualifies, so an
		// empty table never yields a record.
		for (int i = ts_local.size() - 1; i >= 0; i--)
		{
			Record rec = ts_local.elementAt(i);
			if ((order == ORDER_ASC && score > rec.score) || (order == ORDER_DESC && score < rec.score))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void saveOnlineRecord(final int score, final Handler handlerAlert)
	{
		try
		{

			// Submission is skipped silently unless both user and password are non-empty.
			if (online_user != null && online_user.length() != 0 && online_pass != null && online_pass.length() != 0)
			{
				Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message message)
					{
						switch (message.what)
						{
							// success: the response stream is in message.obj
							case HttpConnection.DID_SUCCEED:
								try
								{
									DataInputStream dis = new DataInputStream((InputStream) (message.obj));
									ts_online.removeAllElements();
									// Only status byte 0 carries a rank and a refreshed list; any
									// other code leaves the list cleared.
									byte code = dis.readByte();

									if (code == 0)
									{
										byte b[] = new byte[4];
										dis.read(b);

										// position is sent as a little-endian int
										int position = b[3];
										// For example, bytes 5,1,0,0 give 5 + 1*256 = 261; b[3]
										// keeps its sign, so the top byte sets the sign of the
										// result.
										for (int i = 2; i >= 0; i--)
											position = (position << 8) | (b[i] & 0xFF);

										int len = dis.readShort();

										for (int i = 0; i < len; i++)
										{
											Record rec = new Record();
											rec.name = Util.readUTF8String(dis);
											rec.score = dis.readShort();
											ts_online.addElement(rec);
										} // for
										// The rank and the caller's handler reach Kernel only
										// after the whole list was read.
										Kernel.instance.setRankingAlert(position, handlerAlert);
									}
									dis.close();
								} catch (Exception e)
								{
									e.printStackTrace();
									ts_online.removeAllElements();
								}
								break;

							// error: the exception is in message.obj
							case HttpConnection.DID_ERROR:
								Exception e = (Exception) (message.obj);
								e.printStackTrace();
								ts_online.removeAllElements();
								break;
						} // switch
					}// handleMessage
				}; // Handler

				// Credentials are URL-encoded here; the score is sent as its decimal text.
				String[][] data = {
						{ "game", "1" },
						{ "user", URLEncoder.encode(online_user, "utf-8") },
						{ "pass", URLEncoder.encode(online_pass, "utf-8") },
						{ "score", "" + score } };
				HttpConnection c = new HttpConnection(handler);
				c.post("https://www.highscores.example/scores/setscore.php", data);
			}// if
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void saveRecord(final int record_score) {
		// A non-qualifying score is reported at once; otherwise Kernel is told only after the
		// dialog's Ok button saves the entry.
		if (!isRecord(record_score))
			Kernel.instance.scoreRecorded(false);
		else
		{
			final EditText input;

			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle("New record!");
			alert.setMessage(record_score + " pts.\n\nEnter your name:");

			// Set an EditText view to get user input
			input = new EditText(context);

			if (last_registered != null && last_registered.length() > 0)
				input.setText(last_registered);

			alert.setView(input);

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					String value = input.getText().toString();
					// An empty field falls back to a fixed placeholder name.
					if (value == null || value.length() == 0)
						value = "Anonymous";

					// This overload re-checks placement, and Kernel is notified only when it
					// returns true.
					if (saveRecord(value, record_score))
						Kernel.instance.scoreRecorded(true);
				}
			});

			alert.show();
		}
	}

	public boolean saveRecord(String name, int score) {
		boolean ret = false;

		// Names are capped at 20 characters.
		if (name.length() > 20)
			name = name.substring(0, 20);

		for (int i = 0; i < ts_local.size(); i++)
		{
			Record rec = ts_local.elementAt(i);
			// Inserts before the first entry the score beats, so ties rank below existing scores,
			// and the last entry is dropped to keep the size; for example, in 900, 800, 700 a new
			// 800 lands after the existing 800.
			if ((order == ORDER_ASC && score > rec.score) || (order == ORDER_DESC && score < rec.score))
			{
				Record newrec = new Record();
				newrec.name = name;
				newrec.score = score;
				ts_local.insertElementAt(newrec, i);
				ts_local.removeElementAt(ts_local.size() - 1);
				ret = true;
				// saveLocalRecords writes the remembered name into topscores.bin; config.bin
				// changes only on saveOptions.
				last_registered = name;
				saveLocalRecords();
				break;
			} // if
		} // for
		return ret;
	}

	public void saveOptions() {
		try
		{
			// Writes through Kernel's activity rather than the stored context.
			FileOutputStream fos = Kernel.instance.activity.openFileOutput("config.bin", Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			// Each string is a short byte count plus UTF-8 bytes; null writes a zero count, which
			// readString turns back into null.
			if (online_user == null)
				dos.writeShort(0);
			else
			{
				byte[] b = online_user.getBytes("UTF-8");
				dos.writeShort(b.length);
				dos.write(b);
			}

			if (online_pass == null)
				dos.writeShort(0);
			else
			{
				byte[] b = online_pass.getBytes("UTF-8");
				dos.writeShort(b.length);
				dos.write(b);
			}

			if (last_registered == null)
				dos.writeShort(0);
			else
			{
				byte[] b = last_registered.getBytes("UTF-8");
				dos.writeShort(b.length);
				dos.write(b);
			}

			dos.close();

		} catch (Exception ex)
		{
		}
	}

	public void loadOptions()
	{
		try
		{
			FileInputStream fis = context.openFileInput("config.bin");
			DataInputStream dis = new DataInputStream(fis);

			online_user = readString(dis);
			online_pass = readString(dis);
			last_registered = readString(dis);

			dis.close();

		} catch (Exception ex)
		{
			// A missing or truncated file clears all three fields.
			online_user = null;
			online_pass = null;
			last_registered = null;
		}
	}

	public String readString(DataInputStream dis) throws IOException
	{
		String s = "";

		int len = dis.readShort();
		// An empty string and null both load back as null.
		if (len == 0)
			s = null;
		else
		{
			byte[] b = new byte[len];
			dis.read(b);
			s = new String(b, "UTF-8");
		}
		return s;
	}

}
