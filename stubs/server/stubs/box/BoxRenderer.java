/*
 * Stand-in for the TV box's renderer side: a jUPnP MediaRenderer with
 * modelName "MelvetraTV" and UDN uuid:MelvetraTV-<mac, 12 hex>-<ip>, offering AVTransport,
 * RenderingControl and ConnectionManager from jUPnP support. It plays nothing; it keeps the
 * transport state a real box would: URI and metadata, NO_MEDIA_PRESENT/STOPPED/PLAYING/
 * PAUSED_PLAYBACK, a position that runs with the clock while playing (up to the duration read from
 * the metadata's res@duration, then STOPPED), volume 0-100 and mute.
 * Sink protocol infos: image/jpeg, image/png, audio/mpeg, audio/mp4, video/mp4, video/3gpp.
 *
 * Use: BoxRenderer box = BoxRenderer.start("10.9.0.1");  ...  box.stop();  (ip: an address of this
 * machine, the one the phone reaches the box on; the box sends no search of its own)
 * Readable state: getUdn(), getTransportURI(), getTransportState(), getPosition() (seconds).
 * TvBox.main starts one next to its TCP side.
 */
package stubs.box;

import java.lang.annotation.Annotation;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.Constants;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public class BoxRenderer {

    static final String SINK = "http-get:*:image/jpeg:*,http-get:*:image/png:*,http-get:*:audio/mpeg:*,"
            + "http-get:*:audio/mp4:*,http-get:*:video/mp4:*,http-get:*:video/3gpp:*";

    private final UpnpService upnpService;
    private final String udn;
    private final Transport transport = new Transport();
    private final Audio audio = new Audio();

    @SuppressWarnings("unchecked")
    private BoxRenderer(String ip) throws Exception {
        // the MAC of the interface holding ip (one made from ip where it has none, e.g. loopback)
        byte[] hw = NetworkInterface.getByInetAddress(InetAddress.getByName(ip)).getHardwareAddress();
        String mac = hw == null ? UUID.nameUUIDFromBytes(ip.getBytes("UTF-8")).toString().substring(24)
                : String.format("%02x%02x%02x%02x%02x%02x", hw[0], hw[1], hw[2], hw[3], hw[4], hw[5]);
        udn = "uuid:MelvetraTV-" + mac + "-" + ip;

        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        LocalService<AbstractAVTransportService> avt = binder.read(AbstractAVTransportService.class);
        avt.setManager(new LastChangeAwareServiceManager<AbstractAVTransportService>(avt, new AVTransportLastChangeParser()) {
            @Override
            protected AbstractAVTransportService createServiceInstance() {
                return transport;
            }
        });
        LocalService<AbstractAudioRenderingControl> rc = binder.read(AbstractAudioRenderingControl.class);
        rc.setManager(new LastChangeAwareServiceManager<AbstractAudioRenderingControl>(rc, new RenderingControlLastChangeParser()) {
            @Override
            protected AbstractAudioRenderingControl createServiceInstance() {
                return audio;
            }
        });
        LocalService<ConnectionManagerService> cm = binder.read(ConnectionManagerService.class);
        cm.setManager(new DefaultServiceManager<ConnectionManagerService>(cm, null) {
            @Override
            protected ConnectionManagerService createServiceInstance() {
                return new ConnectionManagerService(new ProtocolInfos(), new ProtocolInfos(SINK));
            }
        });
        LocalDevice device = new LocalDevice(new DeviceIdentity(UDN.valueOf(udn)),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("MelvetraTV " + ip, new ManufacturerDetails("Melvetra"),
                        new ModelDetails("MelvetraTV", "Melvetra TV box", "1")),
                new LocalService[] { avt, rc, cm });

        // android.os.Build may be on the classpath (tests): skip jUPnP's runtime check. A box does not
        // search: answers to its own search would reach a phone app bound to the same address:port
        UpnpServiceImpl service = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(0, Constants.UPNP_MULTICAST_PORT, false) {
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
        upnpService.getRegistry().addDevice(device);
    }

    public static BoxRenderer start(String ip) throws Exception {
        return new BoxRenderer(ip);
    }

    public void stop() {
        upnpService.shutdown();
    }

    public String getUdn() {
        return udn;
    }

    public String getTransportURI() {
        return transport.uri;
    }

    public TransportState getTransportState() {
        return transport.state();
    }

    public long getPosition() {
        return transport.position();
    }

    static class Transport extends AbstractAVTransportService {
        private static final Pattern DURATION = Pattern.compile("duration=\"([0-9:.]+)\"");

        volatile String uri = "";
        private String metaData = "";
        private TransportState state = TransportState.NO_MEDIA_PRESENT;
        private long duration;   // seconds, 0 = unknown
        private long offset;     // position when play started / paused
        private long playStart;  // System.currentTimeMillis() at play start

        synchronized TransportState state() {
            position();
            return state;
        }

        synchronized long position() {
            long pos = offset;
            if (state == TransportState.PLAYING) {
                pos += (System.currentTimeMillis() - playStart) / 1000;
                if (duration > 0 && pos >= duration) {
                    state = TransportState.STOPPED;
                    offset = 0;
                    return 0;
                }
            }
            return pos;
        }

        @Override
        public synchronized void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI,
                String currentURIMetaData) throws AVTransportException {
            uri = currentURI;
            metaData = currentURIMetaData == null ? "" : currentURIMetaData;
            Matcher m = DURATION.matcher(metaData);
            duration = m.find() ? ModelUtil.fromTimeString(m.group(1)) : 0;
            offset = 0;
            state = TransportState.STOPPED;
        }

        @Override
        public synchronized MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            return new MediaInfo(uri, metaData, new UnsignedIntegerFourBytes(uri.isEmpty() ? 0 : 1),
                    ModelUtil.toTimeString(duration), StorageMedium.NETWORK);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            return new TransportInfo(state());
        }

        @Override
        public synchronized PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            String rel = ModelUtil.toTimeString(position());
            return new PositionInfo(uri.isEmpty() ? 0 : 1, ModelUtil.toTimeString(duration), metaData, uri, rel, rel,
                    Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings(PlayMode.NORMAL);
        }

        @Override
        public synchronized void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            if (state == TransportState.NO_MEDIA_PRESENT) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
            }
            offset = 0;
            state = TransportState.STOPPED;
        }

        @Override
        public synchronized void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
            if (state == TransportState.NO_MEDIA_PRESENT) {
                throw new AVTransportException(AVTransportErrorCode.NO_CONTENTS);
            }
            if (state() != TransportState.PLAYING) {
                playStart = System.currentTimeMillis();
                state = TransportState.PLAYING;
            }
        }

        @Override
        public synchronized void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            if (state() != TransportState.PLAYING) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
            }
            offset = position();
            state = TransportState.PAUSED_PLAYBACK;
        }

        @Override
        public synchronized void seek(UnsignedIntegerFourBytes instanceId, String unit, String target)
                throws AVTransportException {
            if (!SeekMode.REL_TIME.name().equals(unit) && !SeekMode.ABS_TIME.name().equals(unit)) {
                throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED);
            }
            if (state == TransportState.NO_MEDIA_PRESENT) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
            }
            long secs;
            try {
                secs = ModelUtil.fromTimeString(target);
            } catch (RuntimeException e) {
                throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET, target);
            }
            if (secs < 0 || (duration > 0 && secs > duration)) {
                throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET, target);
            }
            offset = secs;
            playStart = System.currentTimeMillis();
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData)
                throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
            if (!PlayMode.NORMAL.name().equals(newPlayMode)) {
                throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED);
            }
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
                throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.RECORDQUALITYMODE_NOT_SUPPORTED);
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            switch (state()) {
            case PLAYING:
                return new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek };
            case PAUSED_PLAYBACK:
            case STOPPED:
                return new TransportAction[] { TransportAction.Play, TransportAction.Stop, TransportAction.Seek };
            default:
                return new TransportAction[0];
            }
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
        }
    }

    static class Audio extends AbstractAudioRenderingControl {
        volatile int volume = 50;
        volatile boolean mute;

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
            getChannel(channelName);
            return mute;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute)
                throws RenderingControlException {
            getChannel(channelName);
            mute = desiredMute;
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
                throws RenderingControlException {
            getChannel(channelName);
            return new UnsignedIntegerTwoBytes(volume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
                throws RenderingControlException {
            getChannel(channelName);
            volume = desiredVolume.getValue().intValue();
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[] { Channel.Master };
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
        }
    }
}
