/*
 * Stand-in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceImpl: an Android Service
 * that runs a jUPnP UpnpServiceImpl while it exists and hands it out through its Binder.
 * jUPnP's default configuration refuses to run where android.os.Build exists, so it is made through
 * the (streamPort, multicastPort, false) constructor; its stock Jetty container is one server shared
 * by the whole process, so each service gets its own Jetty server for its stream port. Like Cling 1.0
 * it sends no search on start-up: the app searches once its registry listener is in place.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.Constants;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

public class AndroidUpnpServiceImpl extends Service {

    protected UpnpService upnpService;
    protected Binder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // Unlike Cling 1.0, which enables its router only while Wi-Fi is connected, this stub
        // ignores Wi-Fi state.
        UpnpServiceImpl service = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(0, Constants.UPNP_MULTICAST_PORT, false) {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(
                        new JettyContainer(), networkAddressFactory.getStreamListenPort()));
            }
        });
        service.activate(new UpnpServiceImpl.Config() {
            public boolean initialSearchEnabled() {
                return false;
            }

            public Class<? extends Annotation> annotationType() {
                return UpnpServiceImpl.Config.class;
            }
        });
        upnpService = service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }

    protected class LocalBinder extends Binder implements AndroidUpnpService {

        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }

    /** One Jetty server per UPnP service: connectors on its stream port, jUPnP's servlet at "/". */
    static class JettyContainer implements ServletContainerAdapter {

        private final Server server = new Server();

        /**
         * Ignored: the Server keeps the thread pool Jetty gives it by default.
         */
        public void setExecutorService(ExecutorService executorService) {
        }

        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            if (server.getHandler() != null) {
                return;
            }
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            if (contextPath != null && !contextPath.isEmpty()) {
                handler.setContextPath(contextPath);
            }
            handler.addServlet(new ServletHolder(servlet), "/*");
            server.setHandler(handler);
        }

        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public synchronized void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
