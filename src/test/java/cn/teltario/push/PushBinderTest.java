/*
 * Checks the push binder classes both in one process and through their proxies. Service and Client
 * record what reaches them. Their remote flag hides the local interface, which routes calls
 * through a proxy and a parcel instead of straight to the object.
 */
package cn.teltario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides the Bundle and Parcel code the buffers pass through.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBinderTest {

    /** The service side: records what arrives and answers callbacks with a reply buffer. */
    static class Service extends InvokerStub {
        final List<DataBuffer> received = new ArrayList<>();
        boolean remote;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // With remote set, returning null here makes asInterface wrap the stub in a proxy, as
            // the second test asserts.
            return remote ? null : super.queryLocalInterface(descriptor);
        }

        @Override
        public void invoke(DataBuffer buffer) {
            received.add(buffer);
        }

        @Override
        public void invokeWithCallback(DataBuffer buffer, Callback callback) throws android.os.RemoteException {
            received.add(buffer);
            // A null callback gets no reply, so only the buffer is recorded.
            if (callback != null) {
                Bundle extras = new Bundle();
                extras.putString("answer", "ok");
                callback.call(new DataBuffer("reply", extras));
            }
        }
    }

    static class Client extends CallbackStub {
        final List<DataBuffer> replies = new ArrayList<>();
        boolean remote;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return remote ? null : super.queryLocalInterface(descriptor);
        }

        @Override
        public void call(DataBuffer buffer) {
            replies.add(buffer);
        }
    }

    private static DataBuffer buffer() {
        Bundle extras = new Bundle();
        extras.putInt("count", 3);
        return new DataBuffer("push", extras);
    }

    @Test
    public void invokeInProcessHandsTheStubAndTheVeryBuffer() throws Exception {
        Service service = new Service();
        Invoker invoker = InvokerStub.asInterface(service);
        assertSame(service, invoker);
        DataBuffer sent = buffer();
        invoker.invoke(sent);
        assertSame(sent, service.received.get(0));
    }

    @Test
    public void invokeThroughTheProxyParcelsKeyExtrasAndNull() throws Exception {
        Service service = new Service();
        service.remote = true;
        Invoker invoker = InvokerStub.asInterface(service);
        assertTrue(invoker instanceof InvokerProxy);
        invoker.invoke(buffer());
        invoker.invoke(null);
        assertEquals("push", service.received.get(0).key);
        assertEquals(3, service.received.get(0).extras.getInt("count"));
        assertNull(service.received.get(1));
    }

    @Test
    public void invokeWithCallbackReachesTheClientThroughBothProxies() throws Exception {
        Service service = new Service();
        service.remote = true;
        Client client = new Client();
        client.remote = true;
        InvokerStub.asInterface(service).invokeWithCallback(buffer(), client);
        assertEquals(3, service.received.get(0).extras.getInt("count"));
        assertEquals("reply", client.replies.get(0).key);
        assertEquals("ok", client.replies.get(0).extras.getString("answer"));

        // With a null buffer and a null callback, the service still records a null entry and sends
        // no reply. The client therefore keeps its single earlier reply.
        InvokerStub.asInterface(service).invokeWithCallback(null, null);
        assertNull(service.received.get(1));
        assertEquals(1, client.replies.size());
    }
}
