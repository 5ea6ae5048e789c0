// Stand-in for the nearby-sharing SDK's IShareSendListener: told of outgoing records, their progress and results.
package com.lenovo.channel.base;

import java.util.Collection;

import com.lenovo.channel.exception.TransmitException;

public interface IShareSendListener
{
	/** records queued for sending */
	void a(Collection<ShareRecord> records);

	/** the peer started reading a record */
	void a(ShareRecord record, long bytesRead);

	/** bytes sent so far of a record */
	void a(ShareRecord record, long bytesRead, long totalSize);

	/** a record finished; exception is null on success */
	void a(ShareRecord record, boolean success, TransmitException exception);
}
