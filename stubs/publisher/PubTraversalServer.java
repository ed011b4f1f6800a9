// Stand-in for the publisher's pubTraversal.php, which can't be had here: an HTTP server on 127.0.0.1
// that records, in order, the message of each /pubTraversal.php?message=... request it receives, and
// answers it after holdSeconds or when stopped.
package publisher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PubTraversalServer
{
	public final List<String> messages = new CopyOnWriteArrayList<>();
	public volatile int holdSeconds;
	private final CountDownLatch stopping = new CountDownLatch(1);
	private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

	public PubTraversalServer() throws IOException
	{
		server.createContext("/pubTraversal.php", exchange ->
		{
			for (String pair : exchange.getRequestURI().getQuery().split("&"))
			{
				if (pair.startsWith("message="))
					messages.add(pair.substring("message=".length()));
			}
			try
			{
				stopping.await(holdSeconds, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		stopping.countDown();
		server.stop(0);
	}
}
