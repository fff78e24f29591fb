/*
 * Parses one complete packet from the device stream into its fields and, by the command byte, into
 * a nested record: a heartbeat, a link count, a pairing address or a card swipe. Card swipes
 * (0x04) and pairing results of type 0x62 are posted on the default EventBus, which is how parsed
 * data leaves this class; the other types are only logged. getBytes reassembles the fields into a
 * packet. The nested classes read fixed offsets from the array they are given, so each one needs
 * enough bytes for its own layout.
 */
package zcp.hh.com.androidzcp.woqi;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

/*
 * 二进制数据表示的智能卡数据
 */
public class SmartCard {
	byte[] head;   //0-1 2字节 包头
	byte length;   //2 1字节  有效字节的数目，从type到check的字节总数
	byte type;      //3 一字节  命令字节		
    byte[] add;       //4-5 二字节 节点地址，高位在前
    byte[] data;      // 6 N字节 数据
    byte[] check;      // 2字节 校验字节
    /**
     * Only the field matching the packet's type is filled; the others stay null.
     */
    Card card;
    Link link;
    Heart heart;
    Lora lora;

	/**
	 * 解析得到一数据包
	 * @param mData 完整的数据包
	 */

	public SmartCard(byte[] mData){
		// The frame is 2 header bytes, length, type, 2 address bytes, length-5 data bytes and 2
		// check bytes. For a length byte of 7, data is indices 6 to 7 and check is 8 to 9, a
		// 10-byte packet.
		this.head = Arrays.copyOfRange(mData, 0, 2);
		this.length = mData[2];
		this.type = mData[3];
		this.add = Arrays.copyOfRange(mData,4,6);
		this.data = Arrays.copyOfRange(mData,6,6 + length - 5);
		this.check = Arrays.copyOfRange(mData,length +1,length+3);
		// Unknown types leave all four nested fields null.
		switch (type) {
		case (byte) 0x60:
			heart = new Heart(data);
			Log.e("解析",heart.toString());
			break;
		case (byte) 0x61:
			link = new Link(data);
			Log.e("解析",link.toString());
			break;
		case (byte) 0x62:
			// Lora receives the whole packet, not the data part, because it reads the header,
			// address and check itself.
			lora = new Lora(mData);
			Log.e("解析",lora.toString());  //配对成功
			EventBus.getDefault().post(lora);
			break;
			
		case (byte) 0x04:
			card = new Card(data);
			Log.e("解析",card.toString());    // 刷卡数据
			EventBus.getDefault().post(card);
			break;
		case (byte) 0x63:
			// Parsed the same way as 0x62, but nothing is posted.
			lora = new Lora(mData);
			Log.e("解析",lora.toString());   //已配对
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	public byte[] getBytes() {
		// The constructor always fills head, so it is null only after setHead(null).
		if (head == null) {
			throw new NullPointerException();
		} else {
			// length+3 equals 2+1+1+2+(length-5)+2, the sum of the parts put below, as long as the
			// arrays keep the sizes the constructor gave them.
			ByteBuffer buf = ByteBuffer.allocate(length+3);
			buf.put(head).put(length).put(type).put(add).put(data).put(check);
			return buf.array();
		}

	}
    public byte[] getHead() {
		return head;
	}

	public void setHead(byte[] head) {
		this.head = head;
	}

	public byte getLength() {
		return length;
	}

	public void setLength(byte length) {
		this.length = length;
	}


	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte[] getAdd() {
		return add;
	}

	public void setAdd(byte[] add) {
		this.add = add;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getCheck() {
		return check;
	}

	public void setCheck(byte[] check) {
		this.check = check;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}
	/**
	 * Reads fixed offsets 0 to 7 of a full packet. A packet shorter than 6 bytes throws, and
	 * missing check bytes are zero-filled by copyOfRange.
	 */
	public class Lora{
    	byte[] head;     //0-1 包头
    	byte length; 	 //2   总长度
    	byte type;  	 //3   命令字节
    	byte[] address; //4-5 lora地址
    	byte[] check;
    	/**
    	 * The constructor does not set it; it stays 0 until setPosition is called.
    	 */
    	int position;

		public Lora(byte[] data) {
			this.head = Arrays.copyOfRange(data, 0,2);
			this.length = data[2];
			this.type = data[3];
			this.address = Arrays.copyOfRange(data, 4,6);
			this.check = Arrays.copyOfRange(data, 6, 8);

		}
		public byte[] getHead() {
			return head;
		}
		public void setHead(byte[] head) {
			this.head = head;
		}

		public byte getLength() {
			return length;
		}
		public void setLength(byte length) {
			this.length = length;
		}
		public byte getType() {
			return type;
		}
		public void setType(byte type) {
			this.type = type;
		}
		public byte[] getAddress() {
			return address;
		}
		public void setAddress(byte[] address) {
			this.address = address;
		}
		public byte[] getCheck() {
			return check;
		}
		public void setCheck(byte[] check) {
			this.check = check;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public String toString() {
			return "Lora{" +
					"head=" + Arrays.toString(head) +
					", length=" + length +
					", type=" + type +
					", address=" + Arrays.toString(address) +
					", check=" + Arrays.toString(check) +
					'}';
		}
	}

	/**
	 * Keeps only the first two data bytes; shorter data, even an empty array, is zero-padded by
	 * copyOfRange.
	 */
	class Link{
		byte[] count;
		public Link(byte[] data) {
			this.count = Arrays.copyOfRange(data,0,2);

		}

		public byte[] getCount() {
			return count;
		}

		public void setCount(byte[] count) {
			this.count = count;
		}

		@Override
		public String toString() {
			return "Link{" +
					"count=" + Arrays.toString(count) +
					'}';
		}
	}
	/**
	 * Splits the data into 1 version byte, 9 time bytes, 2 count bytes and 4 other bytes. Data
	 * shorter than 12 bytes throws, and a missing tail of other is zero-filled.
	 */
	class Heart{
		byte version;
		byte[] time;
		byte[] count;
		byte[] other;
		public Heart(byte[] data) {
			this.version = data[0];
			this.time = Arrays.copyOfRange(data,1,10);
			this.count = Arrays.copyOfRange(data,10,12);
			this.other = Arrays.copyOfRange(data,12,16);

		}

		public byte getVersion() {
			return version;
		}

		public void setVersion(byte version) {
			this.version = version;
		}

		public byte[] getTime() {
			return time;
		}

		public void setTime(byte[] time) {
			this.time = time;
		}

		public byte[] getCount() {
			return count;
		}

		public void setCount(byte[] count) {
			this.count = count;
		}

		public byte[] getOther() {
			return other;
		}

		public void setOther(byte[] other) {
			this.other = other;
		}

		@Override
		public String toString() {
			return "Heart{" +
					"version=" + version +
					", time=" + Arrays.toString(time) +
					", count=" + Arrays.toString(count) +
					", other=" + Arrays.toString(other) +
					'}';
		}
	}
	public static class Card{
		public byte[] id;   //像卡这种情况，打印出来就是乱码
		public byte state;  //卡状态  第八位为电量
		public byte inOut; //标识
		public byte[] time;
		public String cardNum;
		/**
		 * Elapsed milliseconds, as formatted by getTime.
		 */
		public long curTime;
		public boolean isPowerLow = false;

		/**
		 * Needs at least 5 data bytes (3 id bytes, state and inOut); the 9 time bytes are
		 * zero-filled if data is shorter.
		 */
		public Card(byte[] data) {
			this.id = Arrays.copyOfRange(data,0,3);
			this.state = data[3];
			this.inOut = data[4];
			// The byte is sign-extended before the shift, so this is true exactly when the state
			// byte's top bit is set.
			this.isPowerLow = ((data[3] >> 8) & 0x01) == 1;
			this.time = Arrays.copyOfRange(data,5,14);

			long val = 0;
			for (int i=0;i<id.length;i++) {
				// 只保留上一字节后再拼接
				val = ((val & 0xff) << 8) + (id[i]&0xff);
			}
			// Only the low byte of val survives each step, so the number comes from the last two
			// id bytes: id 01 02 03 gives 0x0203 = 515, formatted as 00000515.
			cardNum = String.format("%08d",val);
		}

		/**
		 * Sets only the number; id, time and the other fields stay unset.
		 */
		public Card(String cardNum) {
			this.cardNum = cardNum;
		}

		public String getCardNum() {
			return cardNum;
		}

		public long getCurTime() {
			return curTime;
		}

		public void setCurTime(long curTiem) {
			// Keeps the largest value seen: with curTime at 500, setting 300 is ignored and
			// setting 800 is stored.
			if (curTiem>curTime){
				this.curTime = curTiem;
			}
		}

		public String getTime() {
			// Formats curTime as mm:ss.cc, so 83456 gives 1 minute, 23 seconds and 45 hundredths,
			// shown as 01:23.45; minutes are not wrapped at 60.
			int min = (int) (curTime/1000/60);
			int sec = (int) ((curTime - min*60000)/1000);
			int mil = (int) ((curTime - min*60000 - sec*1000)/10);
			StringBuilder buf = new StringBuilder();
			buf.append(min > 9 ? min : "0" +  min).append(":");
			buf.append(sec > 9 ? sec : "0" +  sec).append(".");
			buf.append(mil > 9 ? mil : "0" +  mil);
			return buf.toString();
		}
		public byte[] getId() {
			return id;
		}
		public void setId(byte[] id) {
			this.id = id;
		}
		public byte getState() {
			return state;
		}
		public void setState(byte state) {
			this.state = state;
		}
		public byte getInOut() {
			return inOut;
		}
		public void setInOut(byte inOut) {
			this.inOut = inOut;
		}
		public void setTime(byte[] time) {
			this.time = time;
		}
		@Override
		public String toString() {
			return "Card{" +
					"id=" + Arrays.toString(id) +
					", state=" + state +
					", inOut=" + inOut +
					", time=" + Arrays.toString(time) +
					'}';
		}
	}

}
