/*
 * Scrambles a char array in place with a keystream that depends on every character already
 * processed, and reverses it. encrypt and decrypt each seed a 32-entry table from alphabet. For
 * every character they build a 16-bit keyWord through computeKeyBlock (or its twin) and
 * stepKeyState, and mask the character with that word's two bytes. The resulting ciphertext is
 * then XORed into the whole table before the next character. All working state lives in instance
 * fields, so calls on one instance must not overlap.
 */
package com.quadatro.viva.globaltools;

public class CharTransform {
    /**
     * Seeds table at the start of every pass. The copy loop runs over this string's length into a
     * 32-entry array, so it must hold at most 32 characters, and changing it changes every output.
     */
    public static String alphabet = "abcdefghijklmnopqrstuvwxyz012345";

    // Instance variables
    public char[] keyBlock;
    public char[] table; // 32 entries
    public char accumulator; // Used for intermediate calculations
    public char scratch;
    public char multiplier;
    public char lastSum;
    public char previous; // Key block value seen on the previous step
    public char mixed;
    public char running; // Running sum carried between steps
    public char feedback; // Value produced by the last step
    public char index; // Index for iterating through the key block
    public char keyWord; // Key word built from the key block
    public char highByte; // Most significant byte of the key word
    public char lowByte; // Least significant byte of the key word
    public char position; // Variable for tracking position in loops

    // Initialize the key block and the table
    {
       // Sixteen 16-bit words, one per pair of table entries; computeKeyBlock assigns each entry
       // before stepKeyState reads it, so values left from an earlier character never reach the
       // output.
       this.keyBlock = new char[16];
       this.table = new char[32];
    }
    
    // Encrypts the characters in place
    public void encrypt(char[] characters) {
        // Initialize variables
        this.previous = '\000';
        // Resetting the carried state here, with the table reseeded below, makes every pass start
        // from the same point, so equal inputs give equal outputs and decrypt can retrace the
        // keystream of encrypt.
        this.running = '\000';
        this.index = '\000';
        
        // The table starts out as the alphabet
        for (int j = 0; j < alphabet.length(); j++) {
            this.table[j] = alphabet.charAt(j);
        }
        
        // Loop through each character in the input array
        for (int i = 0; i < characters.length; i++) {
        	
            // Mix the character with the current key word
            short charShort = (short) characters[i];
            
            // The key comes from the table as it stands before this character is fed back; decrypt
            // computes its key at the same point, which keeps the two in step.
            computeKeyBlock();
            this.highByte = (char) (this.keyWord >> 8);
            this.lowByte = (char) (this.keyWord & 0xff);
            // Only the low 8 bits of a char change, since lowByte ^ highByte is at most 0xff.
            // Example: keyWord 0x1234 gives 0x34 ^ 0x12 = 0x26, so 'a' (0x61) becomes 0x47.
            short value = (short) (charShort ^ (this.lowByte ^ this.highByte));
            this.position = (char) 0;

            // Feed the encrypted value back into the table
            while (position <= 31) {
                // Feeding the ciphertext rather than the plain character lets decrypt apply the
                // identical update from its own input.
                table[position] ^= value;
                position = (char) (position + 1);
            }
            // Store the modified value back in the array
            characters[i] = (char) value;
        }
        
        clearState();
    }

	/**
	 * Block k starts as block k-1 XOR (table[2k] * 256 + table[2k+1]), truncated to 16 bits, after
	 * stepKeyState has already rewritten block k-1. stepKeyState then rewrites block k and leaves
	 * a feedback value that is XORed into keyWord. Each step reads keyBlock[index] with index
	 * equal to k, so the assignments and calls must stay in this order.
	 */
	public final void computeKeyBlock() {
		// With a freshly seeded table this is 'a' * 256 + 'b' = 0x6162.
		this.keyBlock[0] = (char) (this.table[0] * 256 + this.table[1]);
		this.stepKeyState();
		this.keyWord = this.feedback;
		this.keyBlock[1] = (char) (this.keyBlock[0] ^ (this.table[2] * 256 + this.table[3]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[2] = (char) (this.keyBlock[1] ^ (this.table[4] * 256 + this.table[5]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[3] = (char) (this.keyBlock[2] ^ (this.table[6] * 256 + this.table[7]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[4] = (char) (this.keyBlock[3] ^ (this.table[8] * 256 + this.table[9]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[5] = (char) (this.keyBlock[4] ^ (this.table[10] * 256 + this.table[11]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[6] = (char) (this.keyBlock[5] ^ (this.table[12] * 256 + this.table[13]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[7] = (char) (this.keyBlock[6] ^ (this.table[14] * 256 + this.table[15]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[8] = (char) (this.keyBlock[7] ^ (this.table[16] * 256 + this.table[17]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[9] = (char) (this.keyBlock[8] ^ (this.table[18] * 256 + this.table[19]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[10] = (char) (this.keyBlock[9] ^ (this.table[20] * 256 + this.table[21]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[11] = (char) (this.keyBlock[10] ^ (this.table[22] * 256 + this.table[23]));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[12] = ((char) (this.keyBlock[11] ^ (this.table[24] * 256 + this.table[25])));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[13] = ((char) (this.keyBlock[12] ^ (this.table[26] * 256 + this.table[27])));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[14] = ((char) (this.keyBlock[13] ^ (this.table[28] * 256 + this.table[29])));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		this.keyBlock[15] = ((char) (this.keyBlock[14] ^ (this.table[30] * 256 + this.table[31])));
		this.stepKeyState();
		this.keyWord ^= this.feedback;
		// Returns index to the first block for the next character; running and previous are left
		// alone, so they carry forward.
		this.index = (char) 0;
	}
    
    // Decrypts the characters in place
    public void decrypt(char[] characters) {
        // Initialize variables
        this.previous = '\000';
        // Same starting state as encrypt, which is needed to reproduce its keystream.
        this.running = '\000';
        this.index = '\000';
        
        for (int j = 0; j < alphabet.length(); j++) {
            this.table[j] = alphabet.charAt(j);
        }
        
        for (int i = 0; i < characters.length; i++) {
        	
            short charShort = (short) characters[i];
            computeKeyBlockAlt();
            this.highByte = (char) (this.keyWord >> 8);
            this.lowByte = (char) (this.keyWord & 0xff);
            this.position = (char) 0;

            // Feed the encrypted input back into the table
            while (position <= 31) {
                // The input here is the ciphertext, exactly what encrypt fed into its table, so
                // both sides keep identical tables.
                table[position] ^= charShort;
                position = (char) (position + 1);
            }
            // XOR undoes itself: with the same keyWord 0x1234, 0x47 ^ 0x26 gives back 0x61.
            characters[i] = (char) (short) (charShort ^ (this.highByte ^ this.lowByte));
        }
        clearState();
    }
    
    /**
     * Performs the same steps as computeKeyBlock through stepKeyStateAlt; the two must stay
     * identical or decrypt stops undoing encrypt.
     */
    public final void computeKeyBlockAlt() {
        this.keyBlock[0] = (char) (this.table[0] * 256 + this.table[1]);
        this.stepKeyStateAlt();
        this.keyWord = this.feedback;
        this.keyBlock[1] = (char) (this.keyBlock[0] ^ (this.table[2] * 256 + this.table[3]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[2] = (char) (this.keyBlock[1] ^ (this.table[4] * 256 + this.table[5]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[3] = (char) (this.keyBlock[2] ^ (this.table[6] * 256 + this.table[7]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[4] = (char) (this.keyBlock[3] ^ (this.table[8] * 256 + this.table[9]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[5] = (char) (this.keyBlock[4] ^ (this.table[10] * 256 + this.table[11]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[6] = (char) (this.keyBlock[5] ^ (this.table[12] * 256 + this.table[13]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[7] = (char) (this.keyBlock[6] ^ (this.table[14] * 256 + this.table[15]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[8] = (char) (this.keyBlock[7] ^ (this.table[16] * 256 + this.table[17]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[9] = (char) (this.keyBlock[8] ^ (this.table[18] * 256 + this.table[19]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[10] = (char) (this.keyBlock[9] ^ (this.table[20] * 256 + this.table[21]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[11] = (char) (this.keyBlock[10] ^ (this.table[22] * 256 + this.table[23]));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[12] = ((char) (this.keyBlock[11] ^ (this.table[24] * 256 + this.table[25])));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[13] = ((char) (this.keyBlock[12] ^ (this.table[26] * 256 + this.table[27])));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[14] = ((char) (this.keyBlock[13] ^ (this.table[28] * 256 + this.table[29])));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.keyBlock[15] = ((char) (this.keyBlock[14] ^ (this.table[30] * 256 + this.table[31])));
        this.stepKeyStateAlt();
        this.keyWord ^= this.feedback;
        this.index = (char) 0;
    }
    
    /**
     * Sets running to (running + index) * 20021 + 346 * current + previous, modulo 65536, where
     * current is keyBlock[index]. It then leaves 346 * current in previous and replaces the block
     * with current * 20021 + 1. feedback is that new block XOR the new running value. Only
     * running, previous, the block, feedback and index are read by later steps.
     */
    public final void stepKeyState() {
        char sum = (char) (this.running + this.index);
        this.lastSum = sum;
        char current = (this.keyBlock[this.index]);
        this.multiplier = (char) 346;
        this.scratch = (char) 20021;
        char oldPrevious = this.previous;
        this.previous = current;
        this.mixed = oldPrevious;
        this.accumulator = sum;
        this.lastSum = oldPrevious;
        if (sum != 0) {
            this.accumulator = (char) (sum * 20021);
        }
        
        char product = this.accumulator;
        this.mixed = product;
        this.accumulator = (char) 346;
        this.multiplier = product;
        this.accumulator = (char) (346 * current);
        this.multiplier = (char) (this.accumulator + product);
        this.mixed = this.accumulator;
        this.previous = this.mixed;
        // Example: current 1 with running, index and previous all 0 gives next = 346.
        char next = (char) (this.multiplier + oldPrevious);
        this.lastSum = next;
        this.accumulator = (char) ((char)(current * 20021) + 1);
        this.running = next;
        this.keyBlock[this.index] = this.accumulator;
        // Continuing that example, the block becomes 20022 and feedback is 20022 ^ 346 = 20332.
        this.feedback = (char)(this.accumulator ^ next);
        this.index = (char) (this.index + 1);
    }
    
    /**
     * Same steps as stepKeyState, used by computeKeyBlockAlt; it must match for decryption to
     * work.
     */
    public final void stepKeyStateAlt() {
        char sum = (char) (this.running + this.index);
        this.lastSum = sum;
        char current = (this.keyBlock[this.index]);
        this.multiplier = (char) 346;
        this.scratch = (char) 20021;
        char oldPrevious = this.previous;
        this.previous = current;
        this.mixed = oldPrevious;
        this.accumulator = sum;
        this.lastSum = oldPrevious;
        if (sum != 0) {
            this.accumulator = (char) (sum * 20021);
        }
        char product = this.accumulator;
        this.mixed = product;
        this.accumulator = (char) 346;
        this.multiplier = product;
        this.accumulator = (char) (346 * current);
        this.multiplier = (char) (this.accumulator + product);
        this.mixed = this.accumulator;
        this.previous = this.mixed;
        char next = (char) (this.multiplier + oldPrevious);
        this.lastSum = next;
        this.accumulator = (char) ((char)(current * 20021) + 1);
        this.running = next;
        this.keyBlock[this.index] = this.accumulator;
        this.feedback = (char) (this.accumulator ^ next);
        this.index = (char) (this.index + 1);
    }
    
    /**
     * Zeros the table and working fields after a pass; each pass reseeds or overwrites everything
     * it reads before reading it, so this does not change later output.
     */
    public final void clearState() {
    	
        this.position = (char) 0;
        
        while (position <= 31) {
            table[position] = (char) 0;
            position = (char) (position + 1);
        }
        
        this.accumulator = (char) 0;
        this.scratch = (char) 0;
        this.multiplier = (char) 0;
        this.lastSum = (char) 0;
        this.previous = (char) 0;
        this.mixed = (char) 0;
        this.running = (char) 0;
        // Only blocks 0 to 4 are zeroed; the rest keep their last values until the next pass
        // overwrites them.
        this.keyBlock[0] = (char) 0;
        this.keyBlock[1] = (char) 0;
        this.keyBlock[2] = (char) 0;
        this.keyBlock[3] = (char) 0;
        this.keyBlock[4] = (char) 0;
        this.feedback = (char) 0;
        this.index = (char) 0;
        
        this.keyWord = (char) 0;
        this.highByte = (char) 0;
        this.lowByte = (char) 0;
        
        this.position = (char) 0;
    }
}
