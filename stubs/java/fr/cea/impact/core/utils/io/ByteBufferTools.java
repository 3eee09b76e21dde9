/*
 * Stand-in for the outside library fr.cea.impact.core (ByteBufferTools): writes a buffer to a
 * file from its start to its limit, without moving the buffer's position.
 */
package fr.cea.impact.core.utils.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

public class ByteBufferTools
{
	public static void writeToFile(final File file, final ByteBuffer buffer, final boolean append)
	{
		try (FileOutputStream out = new FileOutputStream(file, append))
		{
			out.getChannel().write(buffer.duplicate().rewind());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static void writeToFile(final String path, final ByteBuffer buffer, final boolean append)
	{
		writeToFile(new File(path), buffer, append);
	}
}
