package com.ralradex.vrplayer;

public final class R {
    public static final class array {
        public static final int aspectRatioOptions=0x7f0a0000;
        public static final int aspectRatioValues=0x7f0a0001;
        public static final int formats_array=0x7f0a0002;
        public static final int orientation_provider_entries=0x7f0a0003;
        public static final int orientation_provider_values=0x7f0a0004;
        public static final int quick_actions_entries=0x7f0a0005;
        public static final int quick_actions_values=0x7f0a0006;
        public static final int screen_mode_entries=0x7f0a0007;
        public static final int screen_mode_values=0x7f0a0008;
        public static final int sphereResolutionOptions=0x7f0a0009;
        public static final int sphereResolutionValues=0x7f0a000a;
        public static final int subtitles_size_entries=0x7f0a000b;
        public static final int subtitles_size_values=0x7f0a000c;
    }
    public static final class attr {
        public static final int metaButtonBarButtonStyle=0x7f010001;
        public static final int metaButtonBarStyle=0x7f010000;
    }
    public static final class bool {
        public static final int use_activity=0x7f060000;
        public static final int use_provider=0x7f060001;
    }
    public static final class color {
        public static final int black_overlay=0x7f0b0000;
    }
    public static final class dimen {
        public static final int list_item_padding=0x7f070001;
        public static final int list_padding=0x7f070000;
    }
    public static final class drawable {
        public static final int footer_selector=0x7f020000;
        public static final int grid=0x7f020001;
        public static final int header_selector=0x7f020002;
        public static final int ic_action_collection=0x7f020003;
        public static final int ic_action_location_found=0x7f020004;
        public static final int ic_action_next=0x7f020005;
        public static final int ic_action_overflow=0x7f020006;
        public static final int ic_action_pause=0x7f020007;
        public static final int ic_action_play=0x7f020008;
        public static final int ic_action_play_over_video=0x7f020009;
        public static final int ic_action_previous=0x7f02000a;
        public static final int ic_action_slideshow=0x7f02000b;
        public static final int ic_action_video=0x7f02000c;
        public static final int ic_action_view_as_list=0x7f02000d;
        public static final int ic_chooser=0x7f02000e;
        public static final int ic_file=0x7f02000f;
        public static final int ic_folder=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int ic_provider=0x7f020012;
        public static final int vrp_format_mono=0x7f020013;
        public static final int vrp_format_over_under=0x7f020014;
        public static final int vrp_format_side_by_side=0x7f020015;
        public static final int vrp_projection_cube=0x7f020016;
        public static final int vrp_projection_cylinder=0x7f020017;
        public static final int vrp_projection_dome=0x7f020018;
        public static final int vrp_projection_full_dome=0x7f020019;
        public static final int vrp_projection_plane=0x7f02001a;
        public static final int vrp_projection_sphere=0x7f02001b;
        public static final int vrplayer=0x7f02001c;
    }
    public static final class id {
        public static final int SettingsMenu=0x7f0d0013;
        public static final int aboutMenu=0x7f0d0014;
        public static final int calibrateButton=0x7f0d0006;
        public static final int formatButton=0x7f0d000a;
        public static final int leftSubtitles=0x7f0d000e;
        public static final int leftSubtitlesLayout=0x7f0d000d;
        public static final int logoImage=0x7f0d0007;
        public static final int menuButton=0x7f0d000c;
        public static final int nextButton=0x7f0d0002;
        public static final int openFileMenu=0x7f0d0011;
        public static final int openUrlMenu=0x7f0d0012;
        public static final int passthroughButton=0x7f0d000b;
        public static final int playPauseButton=0x7f0d0001;
        public static final int playlistButton=0x7f0d0008;
        public static final int previousButton=0x7f0d0000;
        public static final int projectionButton=0x7f0d0009;
        public static final int rightSubtitles=0x7f0d0010;
        public static final int rightSubtitlesLayout=0x7f0d000f;
        public static final int seekBar1=0x7f0d0004;
        public static final int textView1=0x7f0d0003;
        public static final int textView2=0x7f0d0005;
    }
    public static final class layout {
        public static final int file=0x7f030000;
        public static final int footer_layout=0x7f030001;
        public static final int header_layout=0x7f030002;
        public static final int subtitles_layout=0x7f030003;
    }
    public static final class menu {
        public static final int actions=0x7f0c0000;
    }
    public static final class raw {
        public static final int image_fragment_shader=0x7f050000;
        public static final int scene_vertex_shader=0x7f050001;
        public static final int video_fragment_shader=0x7f050002;
    }
    public static final class string {
        public static final int about=0x7f08000d;
        public static final int app_name=0x7f080005;
        public static final int calibrate=0x7f080013;
        public static final int choose_file=0x7f080002;
        public static final int empty_directory=0x7f080000;
        public static final int error_selecting_file=0x7f080003;
        public static final int format=0x7f080008;
        public static final int inital_Time=0x7f08000e;
        public static final int internal_storage=0x7f080004;
        public static final int menu=0x7f080009;
        public static final int next=0x7f080011;
        public static final int open=0x7f080006;
        public static final int open_file=0x7f08000a;
        public static final int open_url=0x7f08000b;
        public static final int playPause=0x7f08000f;
        public static final int playlist=0x7f080012;
        public static final int previous=0x7f080010;
        public static final int projection=0x7f080007;
        public static final int settings=0x7f08000c;
        public static final int storage_removed=0x7f080001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090001;
        public static final int AppTheme=0x7f090002;
        public static final int ButtonBar=0x7f090004;
        public static final int ButtonBarButton=0x7f090005;
        public static final int FullscreenActionBarStyle=0x7f090007;
        public static final int FullscreenTheme=0x7f090003;
        public static final int SubtitlesOverlayText=0x7f090006;
        public static final int fileChooserName=0x7f090000;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={ 0x7f010000, 0x7f010001 };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle=0;
    }
    public static final class xml {
        public static final int mimetypes=0x7f040000;
        public static final int preferences=0x7f040001;
    }
}
