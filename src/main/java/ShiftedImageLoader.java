/*
 * Loads an image resource whose first bytes are stored swapped. The resource is read once to count
 * its length and again in full into an array of that size; then the blocks of shift bytes at
 * offsets 0 and shift are exchanged, and the bytes are decoded as an Image. Any failure, including
 * a missing resource or one shorter than twice shift, prints the stack trace and returns null.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ShiftedImageLoader {

	final int bufferSize = 1024;

	private int shift;

	public ShiftedImageLoader(int shift) {
		this.shift = shift;
	}

	public final Image loadImage(String imagePath) {

		try {
			Class clazz = this.getClass();
			InputStream lengthStream = clazz.getResourceAsStream(imagePath);

			int length = 0;
			byte[] bufferArray = new byte[bufferSize];
			for (int bytesRead = lengthStream.read(bufferArray, 0, bufferSize); 
					bytesRead != -1;
					bytesRead = lengthStream.read(bufferArray, 0, bufferSize)) {
				length += bytesRead;
			}
			lengthStream.close();

			byte[] imageArray = new byte[length];

			InputStream imageStream = clazz.getResourceAsStream(imagePath);
			DataInputStream dataStream = new DataInputStream(imageStream);
			dataStream.readFully(imageArray);
			dataStream.close();

			// Swap the first two blocks of shift bytes to restore the original image data
			byte[] shiftArray = new byte[shift];
			System.arraycopy(imageArray, 0, shiftArray, 0, shift);
			System.arraycopy(imageArray, shift, imageArray, 0, shift);
			System.arraycopy(shiftArray, 0, imageArray, shift, shift);

			return Image.createImage(imageArray, 0, imageArray.length);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
