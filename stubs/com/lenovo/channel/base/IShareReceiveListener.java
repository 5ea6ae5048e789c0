// Stand-in for the nearby-sharing SDK's IShareReceiveListener: told of incoming records, their progress and results.
package com.lenovo.channel.base;

import java.util.Collection;

import com.lenovo.channel.exception.TransmitException;

public interface IShareReceiveListener
{
	/** records a peer is about to send */
	void a(Collection<ShareRecord> records);

	/** a record finished; error is null on success */
	void a(ShareRecord record, boolean success, TransmitException error, boolean isMetaTransmitResult);

	/** bytes received so far of a record */
	void a(ShareRecord record, long received, long total);
}
