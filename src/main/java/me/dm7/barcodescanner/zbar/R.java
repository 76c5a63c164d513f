package me.dm7.barcodescanner.zbar;

public final class R {

	private R() {
	}

	public static final class attr {
		public static final int finderOffset = 2130968951;
		public static final int laserEnabled = 2130969068;
		public static final int roundedCorner = 2130969341;
		public static final int laserColor = 2130969067;
		public static final int squaredFinder = 2130969390;
		public static final int borderAlpha = 2130968665;
		public static final int shouldScaleToFill = 2130969368;
		public static final int borderColor = 2130968666;
		public static final int borderWidth = 2130968668;
		public static final int cornerRadius = 2130968810;
		public static final int borderLength = 2130968667;
		public static final int maskColor = 2130969159;

		private attr() {
		}
	}

	public static final class styleable {
		public static final int BarcodeScannerView_finderOffset = 5;
		public static final int BarcodeScannerView_laserEnabled = 7;
		public static final int BarcodeScannerView_roundedCorner = 9;
		public static final int BarcodeScannerView_laserColor = 6;
		public static final int BarcodeScannerView_squaredFinder = 11;
		public static final int BarcodeScannerView_borderAlpha = 0;
		public static final int BarcodeScannerView_shouldScaleToFill = 10;
		public static final int BarcodeScannerView_borderColor = 1;
		public static final int BarcodeScannerView_borderWidth = 3;
		public static final int BarcodeScannerView_cornerRadius = 4;
		public static final int BarcodeScannerView_borderLength = 2;
		public static final int BarcodeScannerView_maskColor = 8;
		public static final int[] BarcodeScannerView = {2130968665, 2130968666, 2130968667, 2130968668, 2130968810, 2130968951, 2130969067, 2130969068,
				2130969159, 2130969341, 2130969368, 2130969390};

		private styleable() {
		}
	}

	public static final class color {
		public static final int viewfinder_laser = 2131099986;
		public static final int viewfinder_border = 2131099984;
		public static final int viewfinder_mask = 2131099987;

		private color() {
		}
	}

	public static final class integer {

		public static final int viewfinder_border_width = 2131361816;
		public static final int viewfinder_border_length = 2131361815;

		private integer() {
		}
	}
}
