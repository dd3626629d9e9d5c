// Example host: registers Protocol with microemu-cldc's Connector; a server replies to a client.
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import com.oracle.gcf.io.datagram.Protocol;

public class DatagramExample {

	public static void main(String[] args) throws IOException {
		// Connector.open hands any name with the "datagram" scheme to this adapter, which must be
		// registered before the first open.
		ImplFactory.registerGCF("datagram", new ConnectorAdapter() {
			@Override
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				return new Protocol().openPrim(name.substring("datagram:".length()), mode, timeouts);
			}
		});
		// With no host the name opens the server side on port 5555; the client names the same port
		// on localhost.
		DatagramConnection server = (DatagramConnection) Connector.open("datagram://:5555");
		DatagramConnection client = (DatagramConnection) Connector.open("datagram://localhost:5555");
		for (String message : args) {
			Datagram sent = client.newDatagram(256);
			// Makes the length and the read/write pointer 0, so the packet carries only the bytes
			// written next.
			sent.reset();
			sent.writeUTF(message);
			client.send(sent);

			Datagram received = server.newDatagram(256);
			server.receive(received);
			String text = received.readUTF();
			System.out.println("server received \"" + text + "\" from " + received.getAddress());
			// reset clears the data but keeps the packet's InetAddress and port, which receive
			// filled with the client's, so send goes back to the client.
			received.reset();
			received.writeUTF("echo: " + text);
			server.send(received);

			Datagram reply = client.newDatagram(256);
			client.receive(reply);
			System.out.println("client received \"" + reply.readUTF() + "\"");
		}
		client.close();
		server.close();
	}
}
