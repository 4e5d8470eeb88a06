/*
 * Keeps a fixed array of preallocated Weapon slots, of which the first count are in use. The add
 * methods copy data into the next free slot until max is reached, and del removes a slot by
 * shifting the later ones down. The list serializes as two header bytes, max and count, followed
 * by every slot's 30-byte record, used or not.
 */
package mellevex.guns_trial_gp;

public class WeaponList {

	/**
	 * Both are bytes, so capacity and count are limited to byte range.
	 */
	byte count = 0;
	byte max=5;
	
	Weapon[] w_list;

	
	public WeaponList(byte max_num) {
		w_list =  new Weapon[max_num];
		this.max=max_num;
		count=0;
		for (int i = 0; i < max_num; i++) {
			w_list[i]=new Weapon();
		}
	}
	
	//weaponlistにパラメータを加える
	public boolean add(int id)
	{
		// Copies the master-data row for id into the next free slot, and returns false without
		// change when the list is full.
		boolean flag = false;
		MasterData mst = MasterData.getInstance();
		Utils.outprintln("count:"+count, this);
		if(count < max)
		{
			short[] param =mst.getNumParam(id);
			
			Utils.outprintln("w_list:"+w_list[count], this);
			w_list[count].setparam(param);
			count++;
			flag = true;
		}
		
		return flag;
	}
	
	//weaponlistにパラメータを加える
	public boolean add(Weapon w)
	{
		boolean flag = false;
		if(count < max)
		{
			Utils.outprintln("w_list:"+w_list[count], this);
			Utils.outprintln("w:"+w, this);
			w_list[count].setparam(w);
			count++;
			flag = true;

		}
		
		return flag;
	}

	/**
	 * Clears slot cur, shifts every later slot down one place and leaves the last slot empty.
	 */
	public boolean del(int cur)
	{
		boolean flag = false;
		w_list[cur].init();
		for(int i =cur;i<max-1;i++)
		{
			w_list[i].setparam(w_list[i+1]);
			Utils.outprintln("w_list["+i+"]"+w_list[i].getParam(Weapon.W_ID));
			w_list[i+1].init();
			
		}
		count--;
		Utils.outprintln("count:"+count);
		return flag;
	}
	
	public Weapon getWeapon(int cur) {
		return w_list[cur];
	}
	
	
	public String getName(int no)
	{
		MasterData mst = MasterData.getInstance();
		return mst.getName(w_list[no].getParam(Weapon.W_ID));
	}

	int countByte() {
		int size = 0;
		// 2 header bytes plus every slot, e.g. capacity 5 gives 2 + 5*30 = 152.
		size += 2;
		for (int i = 0; i < w_list.length; i++) {
			size += w_list[i].countByte();
		}
		return size;
	}


	byte[] toByte() {
		int offset =0;
		byte[] data = new byte[countByte()];
		data[offset++] = max;
		data[offset++] = count;
		for (int i = 0; i < w_list.length; i++) {
			byte[] tmp = w_list[i].toByte();
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
		}
		
		return data;
	}

	/**
	 * max and count are read, but the array keeps its length. data must therefore come from a list
	 * of the same capacity.
	 */
	int setByte(byte[] data, int offset) {
		int idx = offset;
		this.max = data[idx++];
		this.count = data[idx++];
		for (int i = 0; i < w_list.length; i++) {
			idx = w_list[i].setByte(data, idx);
		}
		return idx;
	}
	
	public void clear()
	{
		// Reallocates with max, which setByte may have changed.
		w_list =  new Weapon[max];
		count=0;
		for (int i = 0; i < max; i++) {
			w_list[i]=new Weapon();
		}
	}

	public boolean isfill() {
		boolean flag= false;
		if(count >= max)
		{
			flag = true;
		}
		return flag;
	}
}
