/*
 * Runs a daemon GL thread that owns the EGL display, context and window surface, and only that
 * thread calls the renderer. UI-thread callbacks only set fields under the view's lock and call
 * notifyAll. guardedRun reads those fields under the same lock, then creates or destroys the
 * surface, reports sizes, and either runs one queued event or draws a frame, roughly every 16 ms.
 * setRenderer starts the thread, so nothing is run or drawn before it is called.
 */
package com.sylarix.bse;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * The game's surface. Its own GL thread owns the EGL context and the renderer: it runs the queued
 * events, reports each new surface size and draws frames while the view is resumed.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public interface Renderer {
		int[] getConfigSpec();
		void surfaceCreated();
		void sizeChanged(int width, int height);
		void drawFrame();
		void shutdown();
	}

	private static final int[] NO_ATTRIBUTES = { EGL14.EGL_NONE };

	private Renderer renderer;
	private final ArrayList<Runnable> events = new ArrayList<Runnable>();
	private boolean hasSurface;
	private boolean paused;
	private boolean done;
	private boolean sizeChanged;
	private int width;
	private int height;

	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;

	public GameSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					guardedRun();
				} catch (InterruptedException e) {
				} finally {
					// However the loop ends, the renderer shuts down and EGL is released on this
					// thread, where the context was current.
					GameSurfaceView.this.renderer.shutdown();
					releaseEgl();
				}
			}
		}, "GLThread");
		// As a daemon, this thread alone does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void queueEvent(Runnable event) {
		events.add(event);
		notifyAll();
	}

	/** Shows the frame just drawn; called on the GL thread. */
	public void swapBuffers() {
		EGL14.eglSwapBuffers(display, surface);
	}

	public synchronized void onPause() {
		paused = true;
		notifyAll();
	}

	/** The surface counts as new again, so the renderer is told its size once more. */
	public synchronized void onResume() {
		paused = false;
		sizeChanged = true;
		notifyAll();
	}

	@Override
	protected synchronized void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		done = true;
		notifyAll();
	}

	/** The surface is used once surfaceChanged gives its size. */
	public void surfaceCreated(SurfaceHolder holder) {
	}

	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		hasSurface = true;
		width = w;
		height = h;
		sizeChanged = true;
		notifyAll();
	}

	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		notifyAll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int action = event.getActionMasked();
		queueEvent(new Runnable() {
			public void run() {
				EngineProxy engine = EngineProxy.getInstance();
				if (action == MotionEvent.ACTION_DOWN)
					engine.touchStart(x, y);
				else if (action == MotionEvent.ACTION_MOVE)
					engine.touch(x, y);
				else if (action == MotionEvent.ACTION_UP)
					engine.touchEnd(x, y);
			}
		});
		return true;
	}

	private void guardedRun() throws InterruptedException {
		while (true) {
			Runnable event = null;
			boolean ready, lost, resized = false;
			int w = 0, h = 0;
			synchronized (this) {
				// Sleeps only when no event is queued, the view is not done, nothing can be drawn,
				// and there is no EGL surface left to destroy. A lost surface whose EGL surface is
				// still held wakes the loop to destroy it, even while paused.
				while (events.isEmpty() && !done && (paused || !hasSurface) && (hasSurface || surface == null))
					wait();
				// Events still queued are run before the thread exits on done.
				if (events.isEmpty() && done)
					return;
				lost = !hasSurface;
				ready = hasSurface && !paused;
				// A size is taken only while drawing is possible, so a change made while paused
				// waits: surfaceChanged(800, 480) during a pause reaches the renderer after
				// onResume.
				if (ready && sizeChanged) {
					resized = true;
					sizeChanged = false;
					w = width;
					h = height;
				}
				if (!events.isEmpty())
					event = events.remove(0);
			}
			// A new size is handled before the events queued after it.
			if (lost && surface != null)
				destroySurface();
			if (ready && surface == null)
				createSurface();
			if (resized)
				renderer.sizeChanged(w, h);
			if (event != null) {
				// No frame is drawn while events are queued, so a burst of touches delays drawing
				// until the queue is empty.
				event.run();
			} else if (ready) {
				// Nothing is drawn until the engine has started on a landscape surface.
				if (EngineProxy.isStarted)
					renderer.drawFrame();
				synchronized (this) {
					// Waits at most 16 ms; the notifyAll in queueEvent ends the wait early.
					if (events.isEmpty() && !done)
						wait(16);
				}
			}
		}
	}

	private void createSurface() {
		// The display, config and context are set up once and kept; after a loss, only the window
		// surface is created again.
		if (context == null) {
			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			EGL14.eglInitialize(display, version, 0, version, 1);
			EGLConfig[] configs = new EGLConfig[1];
			// Takes the first config that matches the renderer's attribute list; the count of
			// matches is discarded.
			EGL14.eglChooseConfig(display, renderer.getConfigSpec(), 0, configs, 0, 1, new int[1], 0);
			config = configs[0];
			context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, NO_ATTRIBUTES, 0);
		}
		surface = EGL14.eglCreateWindowSurface(display, config, getHolder(), NO_ATTRIBUTES, 0);
		EGL14.eglMakeCurrent(display, surface, surface, context);
		renderer.surfaceCreated();
	}

	private void destroySurface() {
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, surface);
		surface = null;
	}

	private void releaseEgl() {
		if (surface != null)
			destroySurface();
		// The display is terminated only if a context was made, which happens only after the
		// display was initialized.
		if (context != null) {
			EGL14.eglDestroyContext(display, context);
			EGL14.eglTerminate(display);
		}
	}
}
