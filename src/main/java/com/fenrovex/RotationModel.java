/*
 * Keeps an accumulated 4x4 transform for a 100-unit cube and projects its 18 stored points to 2D.
 * rotateX, rotateY and scale each premultiply a new matrix onto transform through multiply, so the
 * latest call acts last on the points. computeSegment then runs one point through transform,
 * applies a mild perspective divide, and writes the projected x and y into the segments endpoint
 * table.
 */
package com.fenrovex;

public class RotationModel
{
	/**
	 * The cube side is 100 times this value; it is read only while the constructor builds the
	 * points.
	 */
	float scale;
	/**
	 * Twelve segments, each with a start and an end endpoint holding a projected x and y.
	 */
	float[][][] segments;
	float angleX,angleY;
	float[][] transform;
	float[][] identity;
	public RotationModel()
	{
		scale = 1f;
		segments = new float[12][2][2];
		angleX = 0;
		angleY = 0;

		transform = new float[][] {
				{1f,0f,0f,0f},
				{0f,1f,0f,0f},
				{0f,0f,1f,0f},
				{0f,0f,0f,1f}
		};

		identity = new float[][] {
				{1f,0f,0f,0f},
				{0f,1f,0f,0f},
				{0f,0f,1f,0f},
				{0f,0f,0f,1f}
		};

		points = new Point3D[18];
		scratchPoint = new Point3D();


		float[][] cube3D=new float[][] {    
				{0f,0f,0f,0f},
				{100f*scale,0f,0f,1f},
				{100f*scale,0f,100f*scale,1f},
				{0f,0f,100f*scale,1f},
				{0f,0f,0f,1f},
				{0f,100f*scale,0f,0f},
				{100f*scale,100f*scale,0f,1f},
				{100f*scale,100f*scale,100f*scale,1f},
				{0f,100f*scale,100f*scale,1f},
				{0f,100f*scale,0f,1f},
				{0f,0f,0f,0f},
				{0f,100f*scale,0f,1f},
				{100f*scale, 0f,0f,0f},
				{100f*scale,100f*scale,0f,1f},
				{100f*scale,0f,100f*scale,0f},
				{100f*scale,100f*scale,100f*scale,1f},
				{0f,0f,100f*scale,0f},
				{0f,100f*scale,100f*scale,1f},
		};

		// Centres the cube on the origin: with scale 1 each coordinate drops by 50, so {100,0,100}
		// becomes (50,-50,50); w is copied unchanged.
		for(int i = 0; i < points.length; i++)
		{
			points[i]= new Point3D();
			points[i].x=cube3D[i][0]-100f*scale/2f;
			points[i].y=cube3D[i][1]-100f*scale/2f;
			points[i].z=cube3D[i][2]-100f*scale/2f;
			points[i].w=cube3D[i][3];
		}   
	}
	Point3D[] points;
	Point3D scratchPoint;
	class Point3D
	{
		float x;
		float y;
		float z;
		float w;
	}
	void rotateX(float degrees)
	{ 
		float[][]  rotationMatrix = new float[4][4];
		float[][] original = new float[4][4];

		angleX+= degrees;
		// Only an exact total of plus or minus 360 resets; four 90-degree turns reach 360 and
		// reset, while steps of 100 pass 300 and 400 without resetting.
		if(Math.abs(angleX)==360f)
		{
			angleX = 0;
		}

		double angle = degrees * Math.PI / 180.0;
		float cosn = (float)Math.cos(angle);
		float sinn = (float)Math.sin(angle); 

		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				rotationMatrix[i][j] = identity[i][j];
			}
		} 


		// Rotation about the x axis: the y and z rows mix by cosine and sine, while x and w keep
		// their identity rows.
		rotationMatrix[1][1] = cosn;
		rotationMatrix[1][2] = -1.0f*sinn;
		rotationMatrix[2][1] = sinn;
		rotationMatrix[2][2] = cosn;

		// transform is both the second operand and the output, so it is copied first; multiplying
		// in place would read entries already overwritten.
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				original[i][j] = transform[i][j]; 
			}
		}

		multiply(rotationMatrix,original,transform);
	}
	/**
	 * Applies the upper three rows of transform with an implied w of 1, so the translation column
	 * is always added; transformed.w is not written.
	 */
	void transformPoint(Point3D original,Point3D transformed)
	{
		transformed.x =	transform[0][0]*original.x + transform[0][1]*original.y + 
				transform[0][2]*original.z + transform[0][3]*1f;

		transformed.y = transform[1][0]*original.x + transform[1][1]*original.y + 
				transform[1][2]*original.z + transform[1][3]*1f;

		transformed.z = transform[2][0]*original.x + transform[2][1]*original.y + 
				transform[2][2]*original.z + transform[2][3]*1f;
	}
	boolean scale(float x, float y, float z)
	{
		float[][] original = new float[4][4];  
		float[][] scaling = new float[4][4]; 

		scaling[0][0] = x; 
		scaling[1][1] = y; 
		scaling[2][2] = z; 
		scaling[3][3] = 1f; 

		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				original[i][j] = transform[i][j];  
			}
		}

		if(multiply(scaling,original,transform))
		{
			return true; 
		}
		else
		{
			return false; 
		}
	}
	/**
	 * Computes matrixA times matrixB into saveSpace, then copies saveSpace into transform
	 * whichever array was passed; callers here pass transform itself.
	 */
	boolean multiply(float[][] matrixA, float[][] matrixB, float[][] saveSpace)
	{
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				saveSpace[i][j] = 0;

				for(int k = 0; k<4; k++)
				{
					saveSpace[i][j] += matrixA[i][k]*matrixB[k][j];
				}
			}
		}
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j<4; j++)
			{
				transform[i][j] = saveSpace[i][j];
			}
		}
		return true;  
	} 

	float[] computeSegment(int segIndex)
	{
		float[] edgeData;
		edgeData = new float[5];

		transformPoint(points[segIndex],scratchPoint);

		// Divides by z + 1000000: at z = 50 the factor is 1000000/1000050, about 0.99995, so the
		// projection is nearly orthographic.
		edgeData[0]=scratchPoint.x*1000000f/(scratchPoint.z+1000000f);
		edgeData[1]=scratchPoint.y*1000000f/(scratchPoint.z+1000000f);
		// Slot 2 carries the point's w and slot 3 its transformed depth.
		edgeData[2]=points[segIndex].w;
		edgeData[3]=scratchPoint.z;

		// Points 0 to 4 chain into segments 0 to 3, each inner point ending one segment and
		// starting the next; points 5 to 9 chain segments 4 to 7 the same way; from point 10 on,
		// each pair from (10,11) to (16,17) fills one segment, 8 to 11.
		switch(segIndex)
		{ 
		case 0:
			segments[0][0][0]=edgeData[0];
			segments[0][0][1]=edgeData[1];
			break;
		case 1:
			segments[0][1][0]=edgeData[0];
			segments[0][1][1]=edgeData[1];

			segments[1][0][0]=edgeData[0];
			segments[1][0][1]=edgeData[1];
			break;
		case 2:
			segments[1][1][0]=edgeData[0];
			segments[1][1][1]=edgeData[1];

			segments[2][0][0]=edgeData[0];
			segments[2][0][1]=edgeData[1];
			break;

		case 3:
			segments[2][1][0]=edgeData[0];
			segments[2][1][1]=edgeData[1];

			segments[3][0][0]=edgeData[0];
			segments[3][0][1]=edgeData[1];
			break;
		case 4:
			segments[3][1][0]=edgeData[0];
			segments[3][1][1]=edgeData[1];
			break;
		case 5:
			segments[4][0][0]=edgeData[0];
			segments[4][0][1]=edgeData[1];
		case 6:
			segments[4][1][0]=edgeData[0];
			segments[4][1][1]=edgeData[1];

			segments[5][0][0]=edgeData[0];
			segments[5][0][1]=edgeData[1];
			break;
		case 7:
			segments[5][1][0]=edgeData[0];
			segments[5][1][1]=edgeData[1];

			segments[6][0][0]=edgeData[0];
			segments[6][0][1]=edgeData[1];
			break;

		case 8:
			segments[6][1][0]=edgeData[0];
			segments[6][1][1]=edgeData[1];

			segments[7][0][0]=edgeData[0];
			segments[7][0][1]=edgeData[1];
			break;

		case 9:
			segments[7][1][0]=edgeData[0];
			segments[7][1][1]=edgeData[1];

		case 10:
			segments[8][0][0]=edgeData[0];
			segments[8][0][1]=edgeData[1];
			break;

		case 11:
			segments[8][1][0]=edgeData[0];
			segments[8][1][1]=edgeData[1];
			break;

		case 12:
			segments[9][0][0]=edgeData[0];
			segments[9][0][1]=edgeData[1];

			break;
		case 13:
			segments[9][1][0]=edgeData[0];
			segments[9][1][1]=edgeData[1];
			break;

		case 14:
			segments[10][0][0]=edgeData[0];
			segments[10][0][1]=edgeData[1];
			break;

		case 15:
			segments[10][1][0]=edgeData[0];
			segments[10][1][1]=edgeData[1];
			break;

		case 16:
			segments[11][0][0]=edgeData[0];
			segments[11][0][1]=edgeData[1];
			break;

		case 17:
			segments[11][1][0]=edgeData[0];
			segments[11][1][1]=edgeData[1];
			break;
		}

		return(edgeData);
	}

	void rotateY(float degrees)
	{ 
		float[][]  rotationMatrix = new float[4][4];
		float[][] original = new float[4][4];
		angleY += degrees;

		if(Math.abs(angleY)==360f)
		{
			angleY = 0;
		}

		double angle = degrees * Math.PI / 180.0;
		float cosn = (float)Math.cos(angle);
		float sinn = (float)Math.sin(angle); 

		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				rotationMatrix[i][j] = identity[i][j];
			}
		} 

		// Rotation about the y axis: x and z mix, with the positive sine above the diagonal, as in
		// the usual right-handed y-axis matrix.
		rotationMatrix[0][0] = cosn;
		rotationMatrix[0][2] = sinn;
		rotationMatrix[2][0] = -1.0f*sinn;
		rotationMatrix[2][2] = cosn;

		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				original[i][j] = transform[i][j]; 
			}
		}

		multiply(rotationMatrix,original,transform);
	}
}
