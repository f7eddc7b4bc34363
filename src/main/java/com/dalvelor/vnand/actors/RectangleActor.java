/*
 * Draws filled, coloured rectangles kept in two maps that share ids, one for geometry and one for
 * colour. Because a Batch and a ShapeRenderer can't draw at once, draw() ends the batch, renders
 * the shapes with the batch's projection, and restarts it.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

public class RectangleActor extends Actor {
	private ShapeRenderer shape;
	public boolean enabled, hidden;
	
	public HashMap<Long, Rectangle> rectangles;
	public HashMap<Long, Color> colors;
	
	/**
	 * Next id to hand out; ids only grow, so a removed id is never reused.
	 */
	long id_top;
	
	public RectangleActor(ShapeRenderer shape) {
		this.shape = shape;
		this.enabled = true;
		this.hidden = false;
		
		rectangles = new HashMap<Long, Rectangle>();
		colors = new HashMap<Long, Color>();
		
		this.id_top = 0;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (enabled && !hidden) {
			batch.end();
			this.shape.setProjectionMatrix(batch.getProjectionMatrix());
			this.shape.begin(ShapeRenderer.ShapeType.Filled);
			
			Rectangle r;
			// HashMap key order is unspecified, so overlapping rectangles have no defined
			// stacking.
			for (long id : this.rectangles.keySet()) {
				r = this.rectangles.get(id);
				this.shape.setColor(this.colors.get(id));
				this.shape.rect(r.x, r.y, r.width, r.height);
			}
			
			shape.end();
			batch.begin();
		}
	}
	
	public long addRectangle(Rectangle rect, Color c) {
		long id = this.id_top;
		this.id_top++;
		
		// The rectangle and colour are stored as given, so later changes by the caller show on the
		// next draw.
		this.rectangles.put(id, rect);
		this.colors.put(id, c);
		
		return id;
	}
	
	public long addRectangle(Rectangle rect, float r, float g, float b, float a) {
		return this.addRectangle(rect, new Color(r, g, b, a));
	}
	
	public long addRectangle(float x, float y, float width, float height, float r, float g, float b, float a) {
		return this.addRectangle(new Rectangle(x, y, width, height), r, g, b, a);
	}
	
	public void removeRectangle(long id) {
		this.rectangles.remove(id);
		this.colors.remove(id);
	}
	
	public void clearRectangles() {
		this.rectangles.clear();
		this.colors.clear();
	}
}
